package com.dalralia.android.common.adl.ui.web;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.dalralia.android.common.LayoutResourceIds;
import com.dalralia.android.common.ViewIds;

/**
 * Asks the user for the user name and password of an HTTP authentication request.
 */
public class AuthDialog implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {

	private final Activity activity;
	private final String host;
	private final String realm;
	private AuthSubmitCallback submitCallback;
	private AuthCancelCallback cancelCallback;
	private EditText usernameField;
	private EditText passwordField;

	public AuthDialog(Activity activity, String host, String realm) {
		this.activity = activity;
		this.host = host;
		this.realm = realm;
	}

	public void setSubmitCallback(AuthSubmitCallback callback) {
		submitCallback = callback;
	}

	public void setCancelCallback(AuthCancelCallback callback) {
		cancelCallback = callback;
	}

	/**
	 * Each call inflates a new view and rebinds the fields, so onClick reads the dialog shown
	 * last.
	 */
	public void show() {
		View view = LayoutInflater.from(activity).inflate(LayoutResourceIds.http_authentication, null);
		usernameField = (EditText) view.findViewById(ViewIds.username_edit);
		passwordField = (EditText) view.findViewById(ViewIds.password_edit);

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// Example: host "example.com" and realm "Staff" give "Sign in to example.com (Staff)"; a
		// null or empty realm drops the brackets.
		builder.setTitle("Sign in to " + host + (realm != null && !realm.equals("") ? " (" + realm + ")" : ""));
		builder.setView(view);
		// The dialog object is its own button and cancel listener.
		builder.setPositiveButton("Sign In", this);
		builder.setNegativeButton("Cancel", this);
		builder.setOnCancelListener(this);
		builder.create().show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			// Without a submit callback the entered credentials are dropped.
			if (submitCallback != null) {
				submitCallback.onSubmit(host, realm, usernameField.getText().toString(),
						passwordField.getText().toString());
			}
		} else {
			// Any button but the positive one takes the same path as a cancel.
			onCancel(dialog);
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Both callbacks are optional; a missing one is skipped.
		if (cancelCallback != null) {
			cancelCallback.onCancelled();
		}
	}
}
