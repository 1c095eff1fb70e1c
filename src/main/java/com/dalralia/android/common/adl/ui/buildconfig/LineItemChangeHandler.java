/*
 * Recomputes the owning quote's totals whenever any of its line-item rows reports a change.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

class LineItemChangeHandler implements ItemRowListener {
    final QuoteModel quote;

    LineItemChangeHandler(QuoteModel quote) {
        this.quote = quote;
    }

    @Override
    public void onRowChanged(ItemRow row) {
        this.quote.updateTotals();
    }
};
