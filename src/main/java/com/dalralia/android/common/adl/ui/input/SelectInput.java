/*
 * Single-choice input with three presentations chosen from the attributes: read-only text; a
 * button that opens an external pick-list activity when the list is external and has a source;
 * otherwise a spinner over alternating key and label listitems. With value type keyvalue, the
 * stored value is a JSON object with key, value and an optional url rather than a bare key.
 * refreshValue repeats the same three-way test as createView to update the view from the
 * validator. A pick-list result arrives in onActivityResult, which replaces the list items with
 * the chosen pair and stores the value.
 */
package com.dalralia.android.common.adl.ui.input;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalralia.android.common.LayoutResourceIds;
import com.dalralia.android.common.ui.view.NoDefaultSpinner;
import com.dalralia.android.common.util.ServiceException;
import com.dalralia.android.common.util.StringUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectInput extends InputControl {

    public SelectInput(FormSection group, InputValidator validator) throws ServiceException {
        super(group, validator);

        refreshValue();
    }

    /**
     * Returns the text to show for the stored value. For keyvalue JSON this is its value field,
     * shown as a link when showUrl is set and a url is present. Otherwise it is the label paired
     * with the matching key, or else the raw value. A null value gives the empty string.
     */
    private CharSequence buildLabel(boolean showUrl) {
        String[] items = getValidator().getAttributes().getListItems();
        String value = getValidator().getValue();
        CharSequence returnValue = value == null ? "" : value;

        if (value != null) {

            if (!value.equals("") && getValidator().getAttributes().getValueType().equalsIgnoreCase("keyvalue")) {
                try {
                    JSONObject obj = new JSONObject(value);
                    // fails when there is no key
                    obj.getString("key");
                    // Example: a stored object with key 7 and value Oslo gives the label Oslo.
                    String label = obj.getString("value");
                    String url = obj.optString("url");

                    returnValue = label;

                    // The literal string null counts as no url. Both the url and the label are
                    // escaped before they go into the anchor markup.
                    if (showUrl && url != null && !url.equals("") && !url.equals("null")) {
                        returnValue = getController().styleText(Html.fromHtml("<a href=\"" + StringUtils.escape(url) + "\">" + StringUtils.escape(label) + "</a>"));
                    }

                    return returnValue;
                } catch (JSONException e) {
                    // fall through
                }
            }

            // Reached for non-JSON values, and for JSON that lacks key or value; such JSON is then
            // matched against the keys as a plain string.
            for (int i = 0; i < items.length; i += 2) {
                if (value.equals(items[i])) {
                    return items[i+1];
                }
            }
        }

        return value == null ? "" : value;
    }

    /**
     * Must branch exactly as createView does, because each branch casts the field view to the type
     * built there.
     */
    private void refreshValue() {
        if (getValidator().getAttributes().isReadonly()) {
            TextView textView = (TextView) getFieldView();

            textView.setText(buildLabel(true));

            int color;
            if (getValidator().isDisabled()) {
                color = getGroup().getModel().resolveInt("text-color", Color.GRAY);
            } else {
                color = getGroup().getModel().resolveInt("text-color", Color.BLACK);
            }
            // skip the placeholder color
            if (color != 0xDEADBEEF) {
                textView.setTextColor(color);
            }

        } else if (getValidator().getAttributes().isListExternal()
                   && getValidator().getAttributes().getListSource() != null) {
            Button button = (Button) getFieldView();

            button.setText(buildLabel(false));

        } else {
            String[] items = getValidator().getAttributes().getListItems();
            String value = getValidator().getValue();
            Spinner spinner = (Spinner) getFieldView();
            spinner.setEnabled(!getValidator().isDisabled());

            // Selects the spinner row of the first matching key; with no match, the current
            // selection is left as it is.
            for (int i = 0; i < items.length; i += 2) {
                if (value.equals(items[i])) {
                    spinner.setSelection(i / 2);
                    break;
                }
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private int getChoiceMode() {
        // Dropdown mode is used only when canUseSingleLine allows it; many or long labels use
        // dialog mode.
        return canUseSingleLine() ? Spinner.MODE_DROPDOWN : Spinner.MODE_DIALOG;
    }

    /**
     * True only on Honeycomb or later when there are at most 12 entries (6 options) and every
     * label is 24 characters or fewer. Example: 10 entries with labels of up to 20 characters give
     * true.
     */
    private boolean canUseSingleLine() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            String[] items = getValidator().getAttributes().getListItems();
            if (items.length <= 12) {
                for (int i = 0; i < items.length; i += 2) {
                    // The bound check keeps a trailing key that has no label from being read past
                    // the end of the array.
                    if (i < items.length - 1 && items[i+1].length() > 24) {
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Read-only keyvalue text may hold a link built by buildLabel.
     */
    private boolean isKeyValueLink() {
        return getValidator().getAttributes().isReadonly() &&
                getValidator().getAttributes().getValueType().equalsIgnoreCase("keyvalue");
    }

    /**
     * Sends the activity the label, the list source, the current value, the controller's read
     * function and a JSON snapshot of all form values. The request code must match the one that
     * onActivityResult tests.
     */
    final void launchPickList() {
        Intent intent = new Intent(getContext(), ExternalPickListActivity.class);

        intent.putExtra("title", getValidator().getAttributes().getLabel());
        intent.putExtra("listItemsRef", getValidator().getAttributes().getListSource());
        intent.putExtra("selectedListItem", getValidator().getValue());
        intent.putExtra("readFunctionName", getController().getReadFunctionName());
        intent.putExtra("readFunctionData", getController().getReadFunctionData());
        intent.putExtra("formValuesStr", buildFormValuesJson());

        startActivityForResult(intent, 1684878849);
    }

    /**
     * Copies the form's name and value map into a JSON object string; a JSONException is rethrown
     * unchecked.
     */
    private String buildFormValuesJson() {
        try {
            JSONObject values = new JSONObject();
            for (Map.Entry<String,String> entry : getController().getForm().getValues().entrySet()) {
                values.put(entry.getKey(), entry.getValue());
            }
            return values.toString();
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    protected View createView() throws ServiceException {
        if (getValidator().getAttributes().isReadonly()) {
            TextView textView = new TextView(getContext());
            if (isKeyValueLink()) {
                // Without this movement method, the anchor built by buildLabel would not respond
                // to taps.
                textView.setMovementMethod(LinkMovementMethod.getInstance());
            }
            return textView;

        } else if (getValidator().getAttributes().isListExternal()
                   && getValidator().getAttributes().getListSource() != null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            Button button = (Button) inflater.inflate(LayoutResourceIds.button_picklist, null);
            button.setOnClickListener(new PickListClickListener(this));
            return button;

        } else {
            Spinner spinner;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // A choice mode is passed only from Honeycomb on, which matches the version guard
                // in canUseSingleLine.
                spinner = new NoDefaultSpinner(getContext(), getChoiceMode());
            } else {
                spinner = new NoDefaultSpinner(getContext());
            }

            String[] items = getValidator().getAttributes().getListItems();
            if (items.length % 2 != 0) {
                throw new ServiceException("The input named '" +
                        getValidator().getAttributes().getName() +
                        "' must have an even number of items in the 'listitems' attribute.");
            }
            // Example: [a, Apple, b, Banana] gives labels [Apple, Banana]; spinner position n maps
            // back to the key at items[2n].
            String[] labels = new String[items.length / 2];
            for (int i = 0; i < labels.length; i++) {
                labels[i] = items[i * 2 + 1];
            }
            // The single-line flag decides the minimum drop-down row height in SpinnerItemAdapter.
            ArrayAdapter<String> adapter = new SpinnerItemAdapter(this,
                    getContext(), android.R.layout.simple_spinner_item,
                    labels, canUseSingleLine());
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);
            spinner.setOnItemSelectedListener(new SpinnerSelectListener(this));

            // A missing or empty placeholder falls back to a fixed prompt.
            String prompt = getValidator().getAttributes().getPlaceholder();
            if (prompt == null || prompt.equals("")) {
                spinner.setPrompt("Select Value");
            } else {
                spinner.setPrompt(prompt);
            }
            return spinner;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1684878849 && resultCode == Activity.RESULT_OK) {
            String label = data.getStringExtra("pickListLabel");
            String value = data.getStringExtra("pickListValue");
            // Holds the raw value and label, captured before the keyvalue conversion below, so
            // that buildLabel can look up the label for a plain value.
            String[] listItems = new String[] {value, label};

            // Example: value 7 and label Oslo become a JSON object with key 7 and value Oslo.
            if (getValidator().getAttributes().getValueType().equalsIgnoreCase("keyvalue")) {
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("key", value);
                    obj.put("value", label);
                    value = obj.toString();
                } catch (JSONException e) {
                    // just go with the value
                }
            }

            getValidator().getAttributes().setListItems(listItems);
            getValidator().setValue(value);
        }
    }

    @Override
    protected void updateVisibility() {
        super.updateVisibility();

        refreshValue();
    }

    @Override
    public boolean isFullWidth() {
        // Editable presentations take the full width; read-only text does not.
        return !getValidator().getAttributes().isReadonly();
    }
}
