package com.dalralia.android.common.adl.ui.buildconfig;

/**
 * Forwards every totals change to the QuoteView by recomputing its total.
 */
class TotalsForwarder implements TotalsListener {

    final QuoteView controller;

    TotalsForwarder(QuoteView controller_) {
        this.controller = controller_;
    }

    @Override
    public void onTotalsChanged(TotalsRow row) {
        controller.updateTotal();
    }
}
