/*
 * Builds a form of picklists from the tag groups of a set of items, then forwards the chosen tags
 * to one of three pickers. loadForm takes its items either from the configuration's power items or
 * from the available items of the container at parentContainerPath. It turns each group into a
 * picklist field and attaches the FormInputController's views. submit collects the distinct
 * non-empty values as required tags and starts the matching picker with request code 2. Any
 * non-cancelled result from it becomes this activity's result. Once created, the controller also
 * takes part in dialog handling and saved state.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalralia.android.common.LayoutResourceIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.Form;
import com.dalralia.android.common.adl.FormField;
import com.dalralia.android.common.adl.ui.activity.BaseActivity;
import com.dalralia.android.common.adl.ui.input.FormInputController;
import com.dalralia.android.common.util.ErrorMessages;
import com.dalralia.android.common.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ItemFilterActivity extends BaseActivity {
	private String title;
	private String configXml;
	private String parentContainerPath;
	private boolean powerItem;
	private boolean viewGraphically;
	private TextView messageView;
	private FormInputController inputForm;

	private Form buildForm(PrepromptSelection itemList) {
		Form form = new Form("itemfilter", "post", "dummy.html", "screen");
		// Because index is raised twice per group, fields are named option2, option4, option6 and
		// so on.
		int index = 0;
		for (TagPairList group : itemList.getGroups()) {
			// the field number advances by two for each group
			index++;
			FormField field = new FormField("option" + (++index), group.getName(), "picklist", "", false);
			List<String> list = new ArrayList<String>();
			// Each pair adds its value and then its key, so pairs (k1,v1),(k2,v2) give
			// [v1,k1,v2,k2].
			for (int i = 0; i < group.getPairCount(); i++) {
				list.add(group.getValue(i));
				list.add(group.getKey(i));
			}
			field.setListItems(list.toArray(new String[list.size()]));
			form.addField(field);
		}
		return form;
	}

	void loadForm(BuildConfig config, Bundle savedInstanceState) {
		try {
			PrepromptSelection itemList;
			// The powerItem flag selects the item source; the container path is used only when it
			// is false.
			if (powerItem) {
				itemList = new PrepromptSelection(PowerItemListPickerActivity.collectPowerItems(config));
			} else {
				ContainerModel editor = new ContainerModel(config, parentContainerPath);
				itemList = new PrepromptSelection(editor.getAvailableItems());
			}
			Form form = buildForm(itemList);
			inputForm = new FormInputController(this, form);
			LinearLayout parent = (LinearLayout) findViewById(ViewIds.inputFields);
			inputForm.addSectionViews(parent);
			// Saved field values are restored only after the section views have been added.
			if (savedInstanceState != null)
				inputForm.restoreState(savedInstanceState);
			// The submit button keeps its layout text unless the form defines a submit value.
			if (inputForm.getSubmitValue() != null) {
				Button button = (Button) findViewById(ViewIds.submitButton);
				button.setText(inputForm.getSubmitValue());
			}
		} catch (Exception e) {
			showError(ErrorMessages.messageFor(e));
		}
	}

	void showError(String message) {
		findViewById(ViewIds.content).setVisibility(View.GONE);
		View messageBar = findViewById(ViewIds.error);
		TextView messageView = (TextView) findViewById(ViewIds.error_message);
		messageBar.setVisibility(View.VISIBLE);
		messageView.setText(message);
	}

	final void showContent() {
		findViewById(ViewIds.content).setVisibility(View.VISIBLE);
		findViewById(ViewIds.error).setVisibility(View.GONE);
	}

	@Override
	public int getLayoutId() {
		return LayoutResourceIds.container_item_filter;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		configXml = intent.getStringExtra("configXml");
		parentContainerPath = intent.getStringExtra("parentContainerPath");
		powerItem = intent.getBooleanExtra("powerItem", false);
		viewGraphically = intent.getBooleanExtra("viewGraphically", false);
		if (title != null)
			setTitle(title);
		// Looked up before any loading, because saving and restoring instance state read and write
		// this view.
		messageView = (TextView) findViewById(ViewIds.message);
		Button button = (Button) findViewById(ViewIds.submitButton);
		button.setOnClickListener(new ItemFilterApplyClickListener(this));
		try {
			BuildConfig config = BuildConfig.load(configXml, false);
			// When load returns null, the form is built later by ItemFilterLoadTask, which also
			// receives the saved state.
			if (config == null)
				runTask(new ItemFilterLoadTask(configXml, savedInstanceState), "Loading");
			else
				loadForm(config, savedInstanceState);
		} catch (Exception e) {
			showError(ErrorMessages.messageFor(e));
		}
	}

	final void submit() {
		// inputForm is null until loadForm succeeds, so an early or failed load makes submit a
		// no-op.
		if (inputForm == null)
			return;
		inputForm.getForm().validateAll();
		// Only a fully filled form moves on; otherwise the error message is shown and focus goes
		// to the first invalid field.
		if (inputForm.getForm().allFilled()) {
			Intent intent;
			// powerItem takes precedence over viewGraphically. Note that EditTextContainerActivity
			// receives the path under "containerPath", not "parentContainerPath".
			if (powerItem) {
				intent = new Intent(this, PowerItemListPickerActivity.class);
				if (title != null)
					intent.putExtra("title", title);
				intent.putExtra("configXml", configXml);
				// Joined with commas; ItemPickerActivity and EditTextContainerActivity split the
				// string back on ','.
				intent.putExtra("requiredTags", StringUtils.join(getRequiredTags(), ','));
			} else if (viewGraphically) {
				intent = new Intent(this, ItemPickerActivity.class);
				if (title != null)
					intent.putExtra("title", title);
				intent.putExtra("configXml", configXml);
				intent.putExtra("parentContainerPath", parentContainerPath);
				intent.putExtra("requiredTags", StringUtils.join(getRequiredTags(), ','));
			} else {
				intent = new Intent(this, EditTextContainerActivity.class);
				if (title != null)
					intent.putExtra("title", title);
				intent.putExtra("configXml", configXml);
				intent.putExtra("containerPath", parentContainerPath);
				intent.putExtra("requiredTags", StringUtils.join(getRequiredTags(), ','));
			}
			startActivityForResult(intent, 2);
		} else {
			messageView.setText("Please correct the errors below");
			messageView.setVisibility(View.VISIBLE);
			inputForm.focusFirstError();
		}
	}

	/**
	 * Example: the values {option2:"PM", option4:"", option6:"PM"} give ["PM"]. Empty choices are
	 * skipped, duplicates are dropped, and the order follows the map's iteration.
	 */
	private List<String> getRequiredTags() {
		List<String> tags = new ArrayList<String>();
		for (String tag : inputForm.getForm().getValues().values()) {
			if (tag.equals(""))
				continue;
			if (!tags.contains(tag))
				tags.add(tag);
		}
		return tags;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Whatever the request code, a non-cancelled child result is passed back with RESULT_OK
		// and the child's data, which also closes this activity.
		if (resultCode != RESULT_CANCELED) {
			setResult(RESULT_OK, data);
			finish();
		}
	}

	@Override
	public Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// The controller gets the first chance to create a dialog; the base class is the fallback
		// when it returns none or does not exist yet.
		if (inputForm != null)
			dialog = inputForm.createDialog(id);
		return dialog != null ? dialog : super.onCreateDialog(id);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (inputForm != null)
			inputForm.clearViews();
	}

	@Override
	public void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (inputForm != null)
			inputForm.onPrepareDialog(id, dialog);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		messageView.setText(savedInstanceState.getCharSequence("message"));
		if (inputForm != null)
			inputForm.restoreState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putCharSequence("message", messageView.getText());
		if (inputForm != null)
			inputForm.saveState(outState);
	}
}
