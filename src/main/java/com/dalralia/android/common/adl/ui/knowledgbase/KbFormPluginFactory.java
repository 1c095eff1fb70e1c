/*
 * Form handler factory that ignores the screen and intent and returns a new QuestionFormPlugin on
 * each call, so no form state is shared between screens.
 */
package com.dalralia.android.common.adl.ui.knowledgbase;

import android.content.Intent;

import com.dalralia.android.common.adl.Screen;
import com.dalralia.android.common.adl.ui.plugin.form.FormHandler;
import com.dalralia.android.common.adl.ui.plugin.form.FormHandlerFactory;

public class KbFormPluginFactory implements FormHandlerFactory {

    @Override
    public FormHandler createHandler(Screen screen, Intent hint) {
        return new QuestionFormPlugin();
    }

}
