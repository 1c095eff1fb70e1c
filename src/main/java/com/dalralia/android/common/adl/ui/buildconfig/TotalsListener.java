package com.dalralia.android.common.adl.ui.buildconfig;

/**
 * Callback that receives the TotalsRow whose values changed.
 */
public interface TotalsListener {
    void onTotalsChanged(TotalsRow totals);
}
