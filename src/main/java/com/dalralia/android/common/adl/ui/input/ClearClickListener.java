/*
 * Click handler whose only action is calling showSearchResult with null on the owning
 * ExternalPickListActivity.
 */
package com.dalralia.android.common.adl.ui.input;

import android.view.View;

class ClearClickListener implements View.OnClickListener {
    final ExternalPickListActivity owner;

    ClearClickListener(ExternalPickListActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.showSearchResult(null);
    }

}
