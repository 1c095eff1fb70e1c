/*
 * Closes the image intro on a skip tap by calling IntroActivity.skipIntro, which only finishes the
 * activity.
 */
package com.dalralia.android.common.adl.ui.home;

import android.view.View;

class SkipClickListener implements View.OnClickListener {
    final IntroActivity activity;
    SkipClickListener(IntroActivity activity) {
        this.activity = activity; 
    }
    @Override
    public void onClick(View v) {
        activity.skipIntro();
    }
}
