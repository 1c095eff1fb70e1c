/*
 * Handles the Done button by calling the activity's doneForm, which returns result 1001 and
 * finishes the screen.
 */
package com.dalralia.android.common.adl.ui.autoform;

import android.view.View;

class DoneClickListener implements View.OnClickListener {

    final AutoFormActivity activity;

    DoneClickListener(AutoFormActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.doneForm();
    }

}
