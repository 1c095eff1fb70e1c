/*
 * Supplies the form plugin with a new CommunityStoryForm for each request, ignoring the screen and
 * intent it is given.
 */
package com.dalralia.android.common.adl.ui.community;

import android.content.Intent;

import com.dalralia.android.common.adl.Screen;
import com.dalralia.android.common.adl.ui.plugin.form.FormHandler;
import com.dalralia.android.common.adl.ui.plugin.form.FormHandlerFactory;

public class CommunityFormFactory implements FormHandlerFactory {
  @Override
  public FormHandler createHandler(Screen screen, Intent intent) {
    return new CommunityStoryForm();
  }
}
