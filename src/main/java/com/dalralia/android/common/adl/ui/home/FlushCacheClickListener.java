/*
 * Click handler for the edit-settings screen that asks EditSettingsActivity to restart the home
 * screen on every click.
 */
package com.dalralia.android.common.adl.ui.home;

import android.view.View;

class FlushCacheClickListener implements android.view.View.OnClickListener {
    final EditSettingsActivity activity;

    FlushCacheClickListener(EditSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {

        activity.restartHome();
    }
}
