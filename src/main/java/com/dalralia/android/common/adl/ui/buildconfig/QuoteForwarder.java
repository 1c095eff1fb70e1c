package com.dalralia.android.common.adl.ui.buildconfig;

/**
 * Forwards every quote change to the QuoteView by recomputing its total.
 */
class QuoteForwarder implements QuoteChangeListener {

    final QuoteView controller;

    QuoteForwarder(QuoteView controller_) {
        this.controller = controller_;
    }

    @Override
    public void onQuoteChanged(QuoteModel model) {
        controller.updateTotal();
    }
}
