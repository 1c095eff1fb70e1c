package com.dalralia.android.common.adl.ui.web;

/**
 * Receives the credentials entered in an AuthDialog.
 */
public interface AuthSubmitCallback {

	/**
	 * Host and realm come back exactly as the dialog was given them.
	 */
	public void onSubmit(String host, String realm, String username, String password);
}
