/*
 * Click handler for the date button; it requests dialog 1684878849, which
 * DateTimeInput.createDialog maps to the date picker.
 */
package com.dalralia.android.common.adl.ui.input;

import android.view.View;

class DatePickClickListener implements View.OnClickListener {
    final DateTimeInput owner;

    DatePickClickListener(DateTimeInput owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.showDialog(1684878849);
    }

}
