/*
 * Background task for the settings screen: it refreshes the user data off the UI thread, then on
 * completion either fills the settings activity's input fields from the stored bundle or shows the
 * error message.
 */
package com.dalralia.android.common.adl.ui.home;

import android.app.Activity;
import android.os.Bundle;

import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.adl.ui.activity.BackgroundTask;
import com.dalralia.android.common.util.ErrorMessages;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

class EditSettingsLoadTask extends BackgroundTask {

   /**
    * Held until onComplete so the input fields are set up only after the user data has been
    * refreshed.
    */
   private Bundle bundle;

   public EditSettingsLoadTask(Bundle bundle) {
      this.bundle = bundle;
   }

   @Override
   public void doWork() throws IOException, ParserConfigurationException, SAXException {
      AdlApplication.getInstance().getUserData().refresh(AdlApplication.getInstance());
   }

   @Override
   public void onComplete(Activity activity) {
      EditSettingsActivity settingsActivity = (EditSettingsActivity) activity;

      // getError is non-null when doWork threw an exception.
      if (getError() == null) {
         settingsActivity.setupInputFields(bundle);
      } else {
         settingsActivity.showError(ErrorMessages.messageFor(getError()));
      }
   }
}
