/*
 * Callback a QuoteModel invokes after each recalculation of its totals.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

public interface QuoteChangeListener {
    void onQuoteChanged(QuoteModel quote);
}
