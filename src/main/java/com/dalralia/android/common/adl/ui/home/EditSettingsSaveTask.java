/*
 * Background task that saves the settings form: it reads one value from the input form for each
 * extra-action form field, saves them all to the user data at once, and on completion either
 * returns home or shows the error in the settings activity's message view.
 */
package com.dalralia.android.common.adl.ui.home;

import android.app.Activity;
import android.view.View;

import com.dalralia.android.common.adl.FormField;
import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.adl.ui.activity.BackgroundTask;
import com.dalralia.android.common.adl.ui.input.InputForm;
import com.dalralia.android.common.util.ErrorMessages;

import java.util.HashMap;
import java.util.Map;

class EditSettingsSaveTask extends BackgroundTask {

   private InputForm settingsInput;

   public EditSettingsSaveTask(InputForm settingsInput) {
      this.settingsInput = settingsInput;
   }

   @Override
   public void doWork() {
      Map<String, String> values = new HashMap<String, String>();

      for (FormField field : AdlApplication.getInstance().getConfig().getExtraActions()) {
         String value = settingsInput.getValue(field);

         // Each key is the prefix "device-setting-" plus the field name, so a field named "theme"
         // is saved as "device-setting-theme".
         values.put("device-setting-" + field.getName(), value);
      }

      AdlApplication.getInstance().getUserData().saveProperties(AdlApplication.getInstance(), values, false);
   }

   @Override
   public void onComplete(Activity activity) {
      EditSettingsActivity settingsActivity = (EditSettingsActivity) activity;

      // A failure inside goHome is caught here and reported through the same message view instead
      // of escaping the completion callback.
      try {
         if (getError() == null) {
            settingsActivity.goHome();
         } else {
            settingsActivity.messageView.setText(ErrorMessages.messageFor(getError()));
            settingsActivity.messageView.setVisibility(View.VISIBLE);
         }
      } catch (Exception e) {
         settingsActivity.messageView.setText(ErrorMessages.messageFor(getError()));
         settingsActivity.messageView.setVisibility(View.VISIBLE);
      }
   }
}
