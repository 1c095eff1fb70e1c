/*
 * Routes save-button taps to EditSettingsActivity.saveSettings, which validates the form, then
 * saves or shows errors.
 */
package com.dalralia.android.common.adl.ui.home;

import android.view.View;

class SaveClickListener implements View.OnClickListener {
    final EditSettingsActivity activity;
    SaveClickListener(EditSettingsActivity activity) {
        this.activity = activity; 
    }
    @Override
    public void onClick(View v) {
        activity.saveSettings();
    }
}
