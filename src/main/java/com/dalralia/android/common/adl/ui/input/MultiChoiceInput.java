/*
 * Multi-select input that stores its value as a comma-separated list of item keys and edits it in
 * an AlertDialog. The listitems attribute holds alternating key and label entries. createView
 * builds a bulleted summary with a button under it, and the button shows the dialog. createDialog
 * builds the dialog once with an empty list, and onDialogPrepared refills its rows and check marks
 * from the current value before each showing. updateDialog stores this input in the static
 * pendingOwner so DoneClickListener can save into it, and Done or cancel clears that reference.
 */
package com.dalralia.android.common.adl.ui.input;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalralia.android.common.util.ServiceException;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class MultiChoiceInput extends InputControl {

    // input whose selection dialog is open; read by the dialog's listeners
    static WeakReference<MultiChoiceInput> pendingOwner;

    /**
     * Maps each item key to its display label; if a key repeats, the later label wins.
     */
    private Map<String, String> labelMap = new HashMap<String, String>();

    private TextView summaryView;
    private Button selectButton;

    public MultiChoiceInput(FormSection group, InputValidator validator)
            throws ServiceException {
        super(group, validator);

        String[] items = getValidator().getAttributes().getListItems();
        // Keys and labels come in pairs, so an odd count would leave the last key without a label.
        if (items.length % 2 != 0) {
            throw new ServiceException("The input named '" +
                    getValidator().getAttributes().getName() +
                    "' must have an even number of items in the 'listitems' attribute.");
        }

        // Example: listitems [r, Red, g, Green] gives r to Red and g to Green.
        for (int i = 0; i < items.length; i += 2) {
            labelMap.put(items[i], items[i + 1]);
        }

        refreshSummary();
    }

    /**
     * Builds one reusable dialog whose title and rows are placeholders; updateDialog replaces them
     * each time the dialog is shown.
     */
    private static Dialog createSelectionDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Select One or More");

        // The empty multi-choice list gives the dialog a ListView for updateDialog to fill with a
        // real adapter.
        builder.setMultiChoiceItems(new CharSequence[] {}, null, null);

        builder.setPositiveButton("Done", new DoneClickListener());
        builder.setNegativeButton("Cancel", new CancelClickListener());
        builder.setOnCancelListener(new DialogDismissListener());

        return builder.create();
    }

    private void updateDialog(Dialog dialog) {
        dialog.setTitle(getValidator().getAttributes().getLabel());

        ListView listView = ((AlertDialog) dialog).getListView();

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(dialog.getContext(), android.R.layout.select_dialog_multichoice);
        String[] items = getValidator().getAttributes().getListItems();
        for (int i = 0; i < items.length; i += 2) {
            // Only labels are shown, so row n stands for the key at items[2n].
            adapter.add(items[i+1]);
        }

        listView.setAdapter(adapter);

        // set the checked state based on the value of the input
        List<String> selectedValues = parseSelectedValues();
        for (int i = 0; i < items.length; i += 2) {
            // Row i/2 is checked when its key is in the current value. Example: value g with [r,
            // Red, g, Green] checks row 1 only.
            listView.setItemChecked(i / 2, selectedValues.contains(items[i]));
        }

        // remember which input the dialog belongs to
        pendingOwner = new WeakReference<MultiChoiceInput>(this);
    }

    /**
     * Joins the keys of checked rows with commas, in list order. Example: rows 0 and 2 of [r, Red,
     * g, Green, b, Blue] give r,b. With no row checked, the empty string is stored.
     */
    void saveSelection(ListView listView) {
        String[] items = getValidator().getAttributes().getListItems();
        StringBuilder buf = new StringBuilder();
        for (int i = 0; i < items.length; i += 2) {
            if (listView.isItemChecked(i / 2)) {
                if (buf.length() > 0) buf.append(",");
                buf.append(items[i]);
            }
        }

        getValidator().setValue(buf.toString());
    }

    /**
     * Splits the stored value on commas, trims each token and drops empty ones. Example: " r , ,b"
     * gives [r, b].
     */
    private List<String> parseSelectedValues() {
        List<String> list = new ArrayList<String>();
        StringTokenizer tokenizer = new StringTokenizer(getValidator().getValue(), ",");
        while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken().trim();
            if (!token.equals("")) list.add(token);
        }
        return list;
    }

    /**
     * Rebuilds the summary as one bulleted label per line and colors it from the model according
     * to the disabled state. The button is hidden for read-only inputs and is disabled while the
     * input is disabled.
     */
    private void refreshSummary() {
        StringBuffer buf = new StringBuffer();
        for (String value : parseSelectedValues()) {
            if (buf.length() > 0) buf.append("\n");
            buf.append('\u2022');
            buf.append(' ');
            buf.append(labelMap.get(value));
        }
        summaryView.setText(buf);

        int color;
        if (getValidator().isDisabled()) {
            color = getGroup().getModel().resolveInt("disabled-color", Color.GRAY);
        } else {
            color = getGroup().getModel().resolveInt("text-color", Color.BLACK);
        }
        // skip the placeholder color
        if (color != 0xDEADBEEF) {
            summaryView.setTextColor(color);
        }

        if (getValidator().getAttributes().isReadonly()) {
            selectButton.setVisibility(View.GONE);
        } else {
            selectButton.setVisibility(View.VISIBLE);
            selectButton.setEnabled(!getValidator().isDisabled());
        }
    }


    /**
     * The dialog id here must match the one used by OpenDialogListener and onDialogPrepared; any
     * other id goes to the base class.
     */
    @Override
    public Dialog createDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 1684878851:
                dialog = createSelectionDialog(getContext());
                break;
            default:
                dialog = super.createDialog(id);
        }
        return dialog;
    }

    /**
     * Stacks the summary text above the button, and keeps both in fields so refreshSummary can
     * update them.
     */
    @Override
    protected View createView() {
        LinearLayout container = new LinearLayout(getContext());
        container.setOrientation(LinearLayout.VERTICAL);

        summaryView = new TextView(getContext());
        LinearLayout.LayoutParams summaryLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        container.addView(summaryView, summaryLayoutParams);

        selectButton = new Button(getContext());
        selectButton.setText("Select Items");
        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        container.addView(selectButton, buttonLayoutParams);

        selectButton.setOnClickListener(new OpenDialogListener(this));

        return container;
    }

    /**
     * Runs before every showing, so the rows reflect the value at that moment rather than the
     * value when the dialog was first built.
     */
    @Override
    public void onDialogPrepared(int id, Dialog dialog) {
        switch (id) {
            case 1684878851:
                updateDialog(dialog);
                break;
            default:
                super.onDialogPrepared(id, dialog);
        }
    }

    @Override
    protected void updateVisibility() {
        // After the base update, the summary and the button state are recomputed from the current
        // value.
        super.updateVisibility();
        refreshSummary();
    }
}
