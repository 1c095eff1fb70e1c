/*
 * Click listener that makes the CameraActivity upload its capture when the bound view is clicked.
 */
package com.dalralia.android.common.adl.ui.activity;

import android.view.View;

class CameraClickListener implements View.OnClickListener {
	final CameraActivity activity;
	
	CameraClickListener(CameraActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.uploadCapture();
	}
}
