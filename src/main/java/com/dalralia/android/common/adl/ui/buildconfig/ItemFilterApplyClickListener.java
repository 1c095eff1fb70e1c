/*
 * Click handler that forwards the apply button press to the filter activity's submit.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.view.View;

class ItemFilterApplyClickListener implements View.OnClickListener {
	final ItemFilterActivity activity;
	ItemFilterApplyClickListener(ItemFilterActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(View view) { activity.submit(); }
}
