package com.dalralia.android.common.adl.ui.datatable;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.LayoutResourceIds;
import com.dalralia.android.common.adl.Form;
import com.dalralia.android.common.adl.FormField;
import com.dalralia.android.common.adl.ui.input.ActionRow;
import com.dalralia.android.common.adl.ui.input.FormInputController;
import com.dalralia.android.common.adl.ui.input.InputControl;
import com.dalralia.android.common.util.ErrorMessages;
import com.dalralia.android.common.util.ServiceException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DataTableViewActivity extends DataTableItemActivity {

    private Button updateButton;
    private Button deleteButton;
    private FormInputController formController;

    // try to open the list
    private void openListFromField(FormField field) {

        // get the keyActionTableId of the list field
        String tableName = field.getValue();
        // Default used when the value carries no "|" separator.
        String query = "";
        // see if a query has been explicitly provided
        int pos = tableName.indexOf("|");
        if (pos >= 0) {
            query = tableName.substring(pos + 1).trim();
            tableName = tableName.substring(0, pos).trim();

            // Only the part after the first "|" is evaluated against the current values; the part
            // before it stays as the raw action id. With no "|", the query passed on is "".
            query = client.replaceTokens(query, rowValues);

        }

        actions.openList(tableName, query);
    }

    // lets the listeners of this package open a list
    static void openListFromField(DataTableViewActivity activity, FormField field) {
        activity.openListFromField(field);
    }

    /**
     * Called when the update button is clicked.
     */
    final void onUpdateClicked() {

        // retrieve the value for the KEY column
        String keyValue = rowValues.get(tableSchema.getRowId());

        // finally send an update
        actions.openUpdate(keyValue);
    }

    /**
     * Called when the delete button is clicked.
     */
    final void onDeleteClicked() {
        actions.confirmDelete(row);
    }

    /**
     * Defines the resource id of the layout file to use for this screen.
     */
    @Override
    public int getLayoutId() {
        return LayoutResourceIds.datatable_view;
    }

    @Override
    protected void afterLoad() throws ServiceException {
        // The superclass runs first and sets up the table schema, row and screen used below.
        super.afterLoad();

        // show/hide buttons depending on permissions
        updateButton.setVisibility(tableSchema.hasAction("update") ? View.VISIBLE : View.GONE);
        deleteButton.setVisibility(tableSchema.hasAction("delete") ? View.VISIBLE : View.GONE);

        // we are going to build the form that reflects the content of the
        // current row

        Form form = new Form("datatableview", "post",
                "dummy.html", "screen");

        // Iterate through all the fields of the table
        for (DataTableField field : tableSchema.getFields()) {

            FieldAction action = field.getReadAction();

            // OMIT fields get no widget at all, while HIDE fields still get a hidden one and stay
            // part of the form.
            if (action == FieldAction.OMIT)
                continue;

            FormField f = new FormField(field);

            //
            // Values of a field cannot be changed here.
            //
            f.setReadonly(true);

            if (action == FieldAction.HIDE) {

                // presume no need to display field
                f.setType("hidden");

            } else {

                // If the field type is of info we should display it as a
                // header element rather than a text input.
                if (f.getType().equals("info")) {
                    // Info fields become headers and are not marked display-only; every other
                    // visible field is display-only.
                    f.setType("header2");
                } else {
                    f.setReadonly(true);
                }
            }

            //
            // Now add this widget to the Screen Form
            //
            form.addField(f);
        }

        //
        // Now use the Form Controller to convert these into widgets
        //
        formController = new FormInputController(this, form);

        // Add the serialised description of the screen

        formController.setReadFunction("datatable", DataTableLookupProvider.serializeClient(client));

        LinearLayout ll = (LinearLayout) findViewById(ViewIds.fields);
        formController.addSectionViews(ll);

        // Add any listeners that we need to the generated widgets

        for (InputControl widget : formController.findItems("tableref"))
            ((ActionRow) widget).setListener(new DataTableViewInputListener(this));

        // Display current values

        if (row != null) {

            // copy out the values of the row as strings
            Map<String, String> values = new HashMap<String, String>();
            Iterator<String> keys = row.keys();

            while (keys.hasNext()) {
                String kname = keys.next();
                String kvalue = row.optString(kname);
                // Keys whose value optString returns as null are left out, so loadValues receives
                // only non-null string values.
                if (kvalue != null)
                    values.put(kname, kvalue);
            }

            // Values are loaded only after createWidgets, so the widgets they fill already exist.
            formController.getForm().applyValues(values, false);
        }

        // Saved state is applied after the row values, so restored widget state takes precedence
        // over the freshly loaded row.
        if (savedState != null)
            formController.restoreState(savedState);

        actions.resume();
    }

    /**
     * Gives access to the table actions.
     *
     * @return the actions of this screen
     */
    public DataTableActions getActions() {
        return actions;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            actions.onActivityResult(requestCode, resultCode, data);
            // A result code of 1001 from a child screen is passed back up and closes this view as
            // well, but the form controller below still gets the same result first.
            if (resultCode == 1001) {
                setResult(1001);
                finish();
            }
            if (formController != null)
                formController.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            showError(ErrorMessages.messageFor(e));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Apply event listeners to the buttons we are interested in
        updateButton = (Button) findViewById(ViewIds.updateButton);
        updateButton.setOnClickListener(new ViewUpdateClickListener(this));

        deleteButton = (Button) findViewById(ViewIds.deleteButton);
        deleteButton.setOnClickListener(new ViewDeleteClickListener(this));
    }

    @Override
    protected Dialog onCreateDialog(int dialogId) {
        Dialog dlg = null;
        // Each source gets a chance in turn, table actions first, then the form controller,
        // then the superclass; the first non-null dialog is used.
        if (actions != null)
            dlg = actions.createDialog(dialogId);

        if (dlg == null && formController != null)
            dlg = formController.createDialog(dialogId);

        if (dlg == null)
            dlg = super.onCreateDialog(dialogId);

        return dlg;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The actions and the form controller may still be null here if the screen is torn down
        // before afterLoad has built them.
        if (actions != null)
            actions.pause();
        if (formController != null)
            formController.clearViews();
    }

    @Override
    protected void onPrepareDialog(int dialogId, Dialog dlg) {
        super.onPrepareDialog(dialogId, dlg);
        if (actions != null)
            actions.onPrepareDialog(dialogId, dlg);
        if (formController != null)
            formController.onPrepareDialog(dialogId, dlg);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (actions != null)
            actions.restoreState(savedInstanceState);
        // formController is built only in afterLoad, so on restore before loading this call is
        // skipped and afterLoad applies savedState instead.
        if (formController != null)
            formController.restoreState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (actions != null)
            actions.saveState(outState);
        if (formController != null)
            formController.saveState(outState);
    }
}
