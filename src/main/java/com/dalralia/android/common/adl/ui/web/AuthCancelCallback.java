package com.dalralia.android.common.adl.ui.web;

/**
 * Told when an AuthDialog is cancelled.
 */
public interface AuthCancelCallback {

	/**
	 * Called for the Cancel button as well as for any other cancel of the dialog.
	 */
	public void onCancelled();
}
