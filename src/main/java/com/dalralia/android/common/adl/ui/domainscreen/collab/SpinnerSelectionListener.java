/*
 * When the spinner selection changes, reads the KeyValueItem at that position and passes its key
 * to the owner's setSortBy. When nothing is selected, the current sort is left unchanged.
 */
package com.dalralia.android.common.adl.ui.domainscreen.collab;

import android.view.View;
import android.widget.AdapterView;

/**
 * Listens for spinner selection.
 */
class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener 
{
    final CollabListAdapter owner;

    SpinnerSelectionListener(CollabListAdapter owner) 
    {
        this.owner = owner;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
    {
        KeyValueItem newSorting = (KeyValueItem) parent.getItemAtPosition(position);
        owner.setSortBy(newSorting.getKey());
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) 
    {
    }
}
