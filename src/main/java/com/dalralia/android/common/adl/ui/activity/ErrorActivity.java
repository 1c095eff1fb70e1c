/*
 * Puts the "message" string extra into the error text view, and hides that view when the extra is
 * absent so only the rest of the layout shows.
 */
package com.dalralia.android.common.adl.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalralia.android.common.LayoutResourceIds;
import com.dalralia.android.common.ViewIds;

/**
 * Shows an error message.
 */
public class ErrorActivity extends BaseActivity {

	@Override
	public int getLayoutId() {
		return LayoutResourceIds.error;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		TextView errorMessage = (TextView) findViewById(ViewIds.error_message);

		Intent intent = getIntent();
		String message = intent.getStringExtra("message");

		if (message != null) {
			errorMessage.setText(message);
		} else {
			errorMessage.setVisibility(View.GONE);
		}
		
	}
	
}
