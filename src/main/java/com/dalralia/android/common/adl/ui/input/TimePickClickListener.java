/*
 * Click handler for the time button; it requests dialog 1684878850, which
 * DateTimeInput.createDialog maps to the time picker.
 */
package com.dalralia.android.common.adl.ui.input;

import android.view.View;

class TimePickClickListener implements View.OnClickListener {
    final DateTimeInput owner;

    TimePickClickListener(DateTimeInput owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.showDialog(1684878850);
    }

}
