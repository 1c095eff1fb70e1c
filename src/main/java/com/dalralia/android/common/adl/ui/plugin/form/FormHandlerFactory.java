/*
 * Builds the FormHandler for a screen and its launching intent; FormPluginActivity loads the
 * factory as a plugin.
 */
package com.dalralia.android.common.adl.ui.plugin.form;

import android.content.Intent;

import com.dalralia.android.common.adl.Screen;

public interface FormHandlerFactory {

    FormHandler createHandler(Screen screen, Intent intent);

}
