/*
 * Shows a form input that holds a file reference as text: a label with the current value above a
 * button that starts the system content picker. A tap reaches openFileChooser through
 * ChooseClickListener. The picked URI comes back in onActivityResult and is stored in the
 * validator, and refreshView redraws the label and button from the validator's state.
 */
package com.dalralia.android.common.adl.ui.input;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.dalralia.android.common.util.ServiceException;

public class FileChooserView extends InputControl {
	/**
	 * Tags the picker request so that onActivityResult ignores results for other requests.
	 */
	private static final int REQUEST_CODE = 1684878850;
	private TextView fileLabel;
	private Button chooseButton;

	public FileChooserView(FormSection group, InputValidator validator)
			throws ServiceException {
		super(group, validator);
		// fileLabel and chooseButton must already be built by createView, because refreshView uses
		// both.
		refreshView();
	}

	/**
	 * Opens a chooser for picking a file of the configured type.
	 */
	final void openFileChooser() {
		String type = getValidator().getAttributes().getAccept();
		if (type == null || type.equals("")) {
			type = "*/*";
		}
		
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType(type);
		startActivityForResult(Intent.createChooser(intent, "Choose File"), REQUEST_CODE);
	}

	private void refreshView() {
		String val = getValidator().getValue();
		if (val == null || val.equals("")) {
			val = "No file chosen";
		}
		fileLabel.setText(val);
		int color;
		if (getValidator().isDisabled()) {
			color = getGroup().getModel().resolveInt("disabled-color", 0xff888888);
		} else {
			color = getGroup().getModel().resolveInt("text-color", 0xff000000);
		}
		// 0xDEADBEEF marks a color that is not set
		if (color != 0xDEADBEEF) {
			fileLabel.setTextColor(color);
		}
		// In read-only mode the button is hidden entirely; otherwise it stays visible but is
		// disabled while the input is disabled.
		if (getValidator().getAttributes().isReadonly()) {
			chooseButton.setVisibility(View.GONE);
		}
		else {
			chooseButton.setVisibility(View.VISIBLE);
			chooseButton.setEnabled(!getValidator().isDisabled());
		}
	}

	@Override
	protected View createView() {
		LinearLayout ll = new LinearLayout(getContext());
		ll.setOrientation(LinearLayout.VERTICAL);

		fileLabel = new TextView(getContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		ll.addView(fileLabel, params);

		chooseButton = new Button(getContext());
		chooseButton.setText("Choose File");
		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		ll.addView(chooseButton, buttonParams);
		chooseButton.setOnClickListener(new ChooseClickListener(this));
		
		return ll;
	}
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks, results with no data and other request codes leave the value unchanged.
        // The label only shows a new value the next time refreshView runs.
        if (requestCode == REQUEST_CODE && data != null && resultCode == Activity.RESULT_OK) {
            Uri uri = data.getData();
            getValidator().setValue(uri.toString());
        }
    }

	@Override
	protected void updateVisibility() {
		super.updateVisibility();
		// Runs after the superclass update so the label text, color and button state match the
		// validator's current value and flags.
		refreshView();
	}
}
