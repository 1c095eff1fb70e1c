/*
 * Recomputes the owning quote's totals whenever its summary row reports a change, just as
 * line-item changes do.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

class SummaryChangeHandler implements ConfigRowListener {
    final QuoteModel quote;

    SummaryChangeHandler(QuoteModel quote) {
        this.quote = quote;
    }

    @Override
    public void onRowChanged(ConfigRow row) {
        this.quote.updateTotals();
    }
};
