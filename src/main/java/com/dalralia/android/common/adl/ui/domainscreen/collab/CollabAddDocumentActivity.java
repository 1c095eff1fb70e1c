/*
 * Shows a form for adding a document, with a title, an optional body and an optional file
 * attachment, to a folder, and posts it with SendDocumentTask. onCreate reads the screen name and
 * folder from the intent, builds the repository and the three fields, and wires the submit button.
 * validateAndSubmit checks the form and passes the title, body and attachment value to
 * authorizeAndSubmit. That method either starts the login activity under request code 1001 or runs
 * the task. After a successful login onActivityResult sends the current values again, and
 * onDocumentAdded ends the screen with result 1001.
 */
package com.dalralia.android.common.adl.ui.domainscreen.collab;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalralia.android.common.LayoutResourceIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.Form;
import com.dalralia.android.common.adl.FormField;
import com.dalralia.android.common.adl.Screen;
import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.adl.ui.activity.BaseActivity;
import com.dalralia.android.common.adl.ui.input.FormInputController;

public class CollabAddDocumentActivity extends BaseActivity {

	//
	// Member Data
	//
	private TextView        messageView;
	private FormInputController inputForm;
	private Screen             adl;
	private CollabRepository  repository;
	private String          folder;

	//===========================================================================
	// Override Methods
	//---------------------------------------------------------------------------
	@Override
	public int getLayoutId() {
		return LayoutResourceIds.collab_add_document;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The form controller gets every result before the login check, so results for its own
		// fields are not lost.
		inputForm.onActivityResult(requestCode, resultCode, data);
		// 1001 is both the login request code and its success result.
		switch (requestCode) {
		case 1001:
			// A cancelled login or one without a credential shows "Access Denied"; the title, body
			// and attachment choice stay in the form.
			if (resultCode == 1001 && repository.getCredentials().hasCredential()) {
				// Try submitting the form again using the just acquired access token.
				submitDocument(inputForm.getForm().getValueByName("title"), inputForm.getForm().getValueByName("body"), inputForm.getForm().getValueByName("attachment"), false);
			}
			else {
				showMessage("Access Denied");
			}
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			
			Intent intent = getIntent();
			String screenName = intent.getStringExtra("adlScreen");
			folder = intent.getStringExtra("folder");
			// Exceptions during setup are rethrown unchecked below, so they end the activity
			// start.
			adl = AdlApplication.getInstance().getConfigProvider().findScreen(screenName);
			repository = new CollabRepository(adl);
			
			// Get or configure views
			messageView = (TextView) findViewById(ViewIds.message);
			// After a restart the saved message is shown again; on a first start the message area
			// is hidden.
			if (savedInstanceState != null) {
				showMessage((String) savedInstanceState.getCharSequence("message"));			
			}
			else {
				clearMessage();
			}
			
			// Build form
			Form form = new Form("addDiscussion", "post", "dummy.html", "screen");
			FormField field;
			// Only "title" is required; "body" and the "file" field "attachment" are optional, and
			// the attachment's form value is what the task receives as filename.
			field = new FormField("title", "Title", "text", "", true);
			form.addField(field);
			field = new FormField("body", "Body", "textbox", "", false);
			form.addField(field);
			field = new FormField("attachment", "Attachment", "file", "", false);
			form.addField(field);
		
			inputForm = new FormInputController(this, form);
			
			// Add form field views
			LinearLayout fieldContainer = (LinearLayout) findViewById(ViewIds.inputFields);
			inputForm.addSectionViews(fieldContainer);
			
			Button submitButton = (Button) findViewById(ViewIds.submitButton);
			submitButton.setOnClickListener(new DocumentClickListener(this));
		}
		catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public Dialog onCreateDialog(int id) {
		// Ids the form controller returns no dialog for fall through to the base activity.
		Dialog dialog = inputForm.createDialog(id);
		if (dialog == null) {
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// inputForm is still null if onCreate failed before building it.
		if (inputForm != null) {
			inputForm.clearViews();
		}
	}

	@Override
	public void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		inputForm.onPrepareDialog(id, dialog);
	}

	/**
	 * Runs after onCreate, so messageView and inputForm are already set.
	 */
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		messageView.setText(savedInstanceState.getCharSequence("message"));
		inputForm.restoreState(savedInstanceState);
	}

	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putCharSequence("message", messageView.getText());
		inputForm.saveState(outState);
	}

	//===========================================================================
	// Methods
	//---------------------------------------------------------------------------
	final void validateAndSubmit() {
		// validateAll marks field errors; allFilled's result then decides between sending and
		// focusing the first field in error.
		inputForm.getForm().validateAll();
		boolean ok = inputForm.getForm().allFilled();
		if (ok) {
			// The first submit passes allowRetry true; after a login, onActivityResult passes false.
			authorizeAndSubmit(inputForm.getForm().getValueByName("title"), inputForm.getForm().getValueByName("body"), inputForm.getForm().getValueByName("attachment"), true);
		}
		else {
			showMessage("Please correct the errors below");
			inputForm.focusFirstError();
		}
	}

	final void authorizeAndSubmit(final String title, final String body, final String filename, final boolean allowRetry) {
		// A login is forced only when the repository is authenticated and its credentials need
		// one; in every other case the document is sent immediately.
		if (repository.isAuthenticated()) {
			if (repository.getCredentials().needsLogin()) {
				Intent intent = repository.getCredentials().createAccessTokenIntent(this);
				// Nothing is sent yet; onActivityResult sends the values read from the form when
				// the login returns under request code 1001.
				startActivityForResult(intent, 1001);
			}
			else {
				submitDocument(title, body, filename, allowRetry);
			}
		}
		else {
			submitDocument(title, body, filename, allowRetry);
		}
	}

	private void submitDocument(String title, String body, String filename, boolean allowRetry) {
		clearMessage();
		// Clears any earlier message, then runs the task with the folder from the intent and the
		// progress text "Submitting".
		runTask(new SendDocumentTask(repository, folder, title, body, filename, allowRetry), "Submitting");
	}

	void onDocumentAdded(String documentId) {
		Toast.makeText(this, "Document added.", Toast.LENGTH_SHORT).show();
		// Result 1001 tells the calling screen that a document was added before this one closes.
		setResult(1001);
		finish();
	}

	final void showMessage(String msg) {
		messageView.setText(msg);
		messageView.setVisibility(LinearLayout.VISIBLE);
	}

	private void clearMessage() {
		messageView.setText("");
		messageView.setVisibility(LinearLayout.GONE);
	}

}
