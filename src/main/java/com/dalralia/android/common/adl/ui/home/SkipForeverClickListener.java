/*
 * Calls IntroActivity.skipForever, which records in the profile that this applet's intro is
 * skipped, then finishes.
 */
package com.dalralia.android.common.adl.ui.home;

import android.view.View;

class SkipForeverClickListener implements View.OnClickListener {
    final IntroActivity activity;
    SkipForeverClickListener(IntroActivity activity) {
        this.activity = activity; 
    }
    @Override
    public void onClick(View v) {
        activity.skipForever();
    }
}
