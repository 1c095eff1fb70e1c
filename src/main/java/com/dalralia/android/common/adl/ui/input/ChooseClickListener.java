/*
 * Forwards a tap on the view it is attached to into the owning FileChooserView's picker launch.
 */
package com.dalralia.android.common.adl.ui.input;

import android.view.View;

class ChooseClickListener implements View.OnClickListener {
	private final FileChooserView owner;

	ChooseClickListener(FileChooserView owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View view) {
		owner.openFileChooser();
	}
}
