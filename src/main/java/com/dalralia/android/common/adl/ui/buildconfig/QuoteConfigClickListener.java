/*
 * Click handler that asks the owning QuoteConfigActivity to send the quote; the clicked view
 * itself is ignored.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.view.View;

/**
 * 
 * Listener that requests sending the quote.
 * 
 */
class QuoteConfigClickListener implements View.OnClickListener {
    final QuoteConfigActivity activity;

    QuoteConfigClickListener(QuoteConfigActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.requestSend();
    }
}
