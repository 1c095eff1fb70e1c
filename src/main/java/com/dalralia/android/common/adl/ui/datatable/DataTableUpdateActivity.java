/*
 * Edit form for creating or updating one data table row. afterLoad turns each field of the
 * inherited tableSchema into a FormField according to its create or update action, and hands the
 * form to a FormInputController that builds the views. The values come from saved state or the
 * loaded row. Saving validates, may route through OAuth login (request 1102), then runs a
 * DataTableSaveTask over the collected values, and onSaveDone finishes with result 1001.
 * formController is null until afterLoad runs, so the lifecycle callbacks check it first.
 */
package com.dalralia.android.common.adl.ui.datatable;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalralia.android.common.LayoutResourceIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.Form;
import com.dalralia.android.common.adl.FormField;
import com.dalralia.android.common.adl.ui.input.ActionRow;
import com.dalralia.android.common.adl.ui.input.FormInputController;
import com.dalralia.android.common.adl.ui.input.InputControl;
import com.dalralia.android.common.util.ErrorMessages;
import com.dalralia.android.common.util.ServiceException;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DataTableUpdateActivity extends DataTableItemActivity {
	private FormInputController formController;
	/**
	 * Shows the validation error text; it is saved and restored with instance state.
	 */
	TextView message;
	
	//===================================================================================================
	// Miscellaneous.
	//===================================================================================================
	@Override
	protected void afterLoad() throws ServiceException {
		super.afterLoad();
		Form formDef = new Form("datatableupdate", "post", "dummy.html", "screen");
		for (DataTableField f : this.tableSchema.getFields()) {
			// Defaults to UPDATE when the action is neither "create" nor "update".
			FieldAction act = FieldAction.UPDATE;
			if (this.action.equals("create")) {
				act = f.getCreateAction();
			}else if (this.action.equals("update")) {
				act = f.getUpdateAction();
			}
			// OMIT fields are left out of the form entirely.
			if (act != FieldAction.OMIT) {
				FormField field = new FormField(f);
				if (act == FieldAction.HIDE) {
					// A hidden field stays in the form with a hidden type.
					field.setType("hidden");
				}else if (field.getType().equals("info")) {
					// Info fields are shown as header2 text.
					field.setType("header2");
				}else if (field.getType().equals("tableref")) {
					// Table references are skipped on create.
					if (this.action.equals("create")) {
						continue;
					}
				}else if (field.getType().equals("hidden") ||
					field.getType().equals("sectionheader") ||
					field.getType().equals("header1") ||
					field.getType().equals("header2") ||
					field.getType().equals("info") ||
					field.getType().equals("image") ||
					field.getType().equals("tableref")) {
					// Do nothing.
				}else {
					// Only input types get here: READ_ONLY locks the field, INFO locks and hides
					// it, and any other action leaves it editable.
					if (act == FieldAction.READ_ONLY) {
						field.setReadonly(true);
					}else if (act == FieldAction.INFO) {
						field.setReadonly(true);
						field.setVisible(false);
					}
				}
				// Fields are added in schema order.
				formDef.addField(field);
			}
		}

		this.formController = new FormInputController(this, formDef);
		// The form gets a "datatable" read function built from the serialized client.
		this.formController.setReadFunction("datatable", DataTableLookupProvider.serializeClient(this.client));
		
		LinearLayout body = (LinearLayout) this.findViewById(ViewIds.fields);
		this.formController.addSectionViews(body);
		
		// Attach a listener to every table reference.
		for (InputControl c : this.formController.findItems("tableref")) {
			((ActionRow) c).setListener(new UpdateInputChangeListener(this));
		}
		
		// Populate fields.
		if (this.savedState != null) {
			// Saved state wins over the loaded row, so a user's unsaved edits survive recreation.
			this.formController.restoreState(this.savedState);
		}else if (this.rowValues != null) {
			// false is passed through unchanged to applyValues.
			this.formController.getForm().applyValues(this.rowValues, false);
		}
		// The save button takes the form's submit label when one is set.
		if (this.formController.getSubmitValue() != null) {
			Button button = (Button) this.findViewById(ViewIds.saveButton);
			button.setText(this.formController.getSubmitValue());
		}
		// Actions resume only after the form and its views exist.
		this.actions.resume();
	}
	
	void openListFromField(FormField field) {
		String tableName = field.getValue();
		String query = "";
		// A value of the form "table|template" opens that table's list with the template, filled
		// with this row's tokens, as the query. Without a "|" the query is empty.
		int pos = tableName.indexOf("|");
		if (pos >= 0) {
			// For a value such as "orders|status=open", tableName becomes "orders" and the query
			// comes from replaceTokens("status=open", rowValues).
			String template = tableName.substring(pos+1).trim();
			tableName = tableName.substring(0, pos).trim();
			query = this.client.replaceTokens(template, this.rowValues);
		}
		this.actions.openList(tableName, query);
	}
	
	//===================================================================================================
	// Save.
	//===================================================================================================
	void save(boolean retryOnDenied) {
		// With OAuth configured and a login needed, the save waits for request 1102 in
		// onActivityResult.
		if (this.client.hasOAuth() && this.client.getOAuthClient().needsLogin()) {
			this.startActivityForResult(this.client.getOAuthClient().createAccessTokenIntent(this), 1102);
		}else {
			this.doSave(retryOnDenied);
		}
	}
	
	private void doSave(boolean retryOnDenied) {
		this.showContent();
		// Values are collected at save time and sent with the current action and the schema's
		// table id.
		JSONObject data = this.collectValues();
		this.runTask(new DataTableSaveTask(this, this.client, this.action, this.tableSchema.getId(), data, retryOnDenied), "Saving");
	}
	
	final void validateAndSave() {
		// validateAll runs before allFilled is checked. If allFilled fails, nothing is saved, the
		// message is shown and focus moves to the first error.
		this.formController.getForm().validateAll();
		if (this.formController.getForm().allFilled()) {
			this.save(true);
		}else {
			this.message.setText("Please correct the errors below");
			this.message.setVisibility(View.VISIBLE);
			this.formController.focusFirstError();
		}
	}
	
	final void cancel() {
		// Finishing with RESULT_CANCELED does not trigger the 1001 reload that onSaveDone's result
		// causes.
		this.setResult(RESULT_CANCELED);
		this.finish();
	}
	
	private JSONObject collectValues() {
		JSONObject result = new JSONObject();
		// Each form value is copied as a string; a key that put rejects is skipped without failing
		// the save.
		for (Map.Entry<String, String> entry : this.formController.getForm().getValues().entrySet()) {
			try {
				result.put(entry.getKey(), entry.getValue());
			} catch (JSONException ex) {
			}
		}
		return result;
	}
	
	final void onSaveDone() {
		Toast.makeText(this, "Save done.", Toast.LENGTH_SHORT).show();
		// 1001 is the code DataTableListActivity.onActivityResult answers with an uncached reload.
		this.setResult(1001);
		this.finish();
	}
	
	//===================================================================================================
	// Android lifecycle.
	//===================================================================================================
	@Override
	public int getLayoutId() {
		return LayoutResourceIds.datatable_update;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// Results go to the actions first, then to the form controller once it exists.
			this.actions.onActivityResult(requestCode, resultCode, data);
			if (this.formController != null) {
				this.formController.onActivityResult(requestCode, resultCode, data);
			}
			switch (requestCode) {
			case 1102:
				if (resultCode == 1001 
				&& this.client.getOAuthClient().hasCredential()) {
					// After a successful login, doSave is called directly with retryOnDenied
					// false, skipping the login check.
					this.doSave(false);
				}else {
					this.showError("Access Denied");
				}
			}
		} catch (Exception ex) {
			this.showError(ErrorMessages.messageFor(ex));
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With saved state, the message text is set here and onRestoreInstanceState sets its
		// visibility; on a fresh start it is cleared and hidden.
		this.message = (TextView) this.findViewById(ViewIds.message);
		if (savedInstanceState != null) {
			this.message.setText(savedInstanceState.getCharSequence("message"));
		}else {
			this.message.setText("");
			this.message.setVisibility(View.GONE);
		}
		Button save = (Button) findViewById(ViewIds.saveButton);
		save.setOnClickListener(new UpdateSubmitClickListener(this));
		Button cancel = (Button) findViewById(ViewIds.cancelButton);
		cancel.setOnClickListener(new UpdateCancelClickListener(this));
	}
	
	@Override
	public Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		if (this.formController != null) {
			// The form controller builds dialogs for its inputs; ids it does not handle fall back
			// to the base class.
			dialog = this.formController.createDialog(id);
		}
		return dialog == null ? super.onCreateDialog(id) : dialog;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (this.formController != null) {
			// The form views are cleared only when afterLoad has built a controller.
			this.formController.clearViews();
		}
	}
	
	@Override
	public void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (this.formController != null) {
			this.formController.onPrepareDialog(id, dialog);
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		this.message.setText(savedInstanceState.getCharSequence("message"));
		// The message is visible only when its restored text is non-empty.
		this.message.setVisibility(this.message.getText().toString().equals("") ? View.GONE : View.VISIBLE);
		
		if (this.formController != null) {
			// The form restores here only if it already exists; afterLoad separately restores from
			// savedState.
			this.formController.restoreState(savedInstanceState);
		}
	}

	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// The message text is saved under "message", the key onCreate and onRestoreInstanceState
		// read back.
		outState.putCharSequence("message", this.message.getText());

		if (this.formController != null) {
			this.formController.saveState(outState);
		}
	}
}
