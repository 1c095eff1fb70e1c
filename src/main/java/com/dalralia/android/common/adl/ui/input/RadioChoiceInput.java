/*
 * Single-choice input over alternating key and label listitems. In read-only mode it shows the
 * label of the stored key in a TextView. Otherwise it builds a RadioGroup, using horizontal
 * segmented buttons for type togglebuttons, and maps each button id to its key. refreshValue runs
 * from the constructor and after each visibility update, and it pushes the stored value and
 * disabled state into whichever view createView built. RadioCheckedListener writes the user's
 * choices back.
 */
package com.dalralia.android.common.adl.ui.input;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dalralia.android.common.ui.view.SegmentedControlButton;
import com.dalralia.android.common.util.ServiceException;

import java.util.HashMap;
import java.util.Map;

public class RadioChoiceInput extends InputControl {

    /**
     * Maps button id to item key; it is filled in createView and is not created in read-only mode.
     */
    protected Map<Integer, String> valueByButtonId;

    public RadioChoiceInput(FormSection group, InputValidator validator)
            throws ServiceException {
        super(group, validator);

        refreshValue();
    }

    /**
     * Casts getFieldView to the type that createView returned, so both methods must test
     * isReadonly the same way.
     */
    private void refreshValue() {
        if (getValidator().getAttributes().isReadonly()) {
            String displayValue = null;
            int color;
            String[] items = getValidator().getAttributes().getListItems();
            for (int i = 0; i < items.length; i += 2) {
                String value = items[i];
                String label = items[i + 1];

                // The first pair whose key equals the value supplies the label; if nothing
                // matches, the text is cleared.
                if (getValidator().getValue().equals(value) && displayValue == null) {
                    displayValue = label;
                }
            }
            TextView textView = (TextView) getFieldView();
            textView.setText((displayValue == null) ? "" : displayValue);

            if (getValidator().isDisabled()) {
                color = getGroup().getModel().resolveInt("text-color", Color.GRAY);
            } else {
                color = getGroup().getModel().resolveInt("text-color", Color.BLACK);
            }
            // skip the placeholder color
            if (color != 0xDEADBEEF) {
                textView.setTextColor(color);
            }

        } else {
            RadioGroup radioGroup = (RadioGroup) getFieldView();
            String[] items = getValidator().getAttributes().getListItems();
            int checkedId = -1;
            for (int i = 0; i < items.length; i += 2) {
                String value = items[i];
                boolean checked = getValidator().getValue().equals(value);

                // Child i/2 is the button built for pair i, because createView adds the buttons in
                // list order.
                RadioButton button = (RadioButton) radioGroup.getChildAt(i / 2);
                button.setEnabled(!getValidator().isDisabled());
                // Only the first matching key is checked. If -1 is still left after the loop,
                // check clears the selection.
                if (checked && checkedId == -1) {
                    checkedId = button.getId();
                }
            }
            radioGroup.check(checkedId);
            radioGroup.setEnabled(!getValidator().isDisabled());
        }
    }

    @SuppressLint("UseSparseArrays")
    @Override
    protected View createView() throws ServiceException {
        if (getValidator().getAttributes().isReadonly()) {
            return new TextView(getContext());
        }

        RadioGroup radioGroup = new RadioGroup(getContext());

        radioGroup.setOrientation(getValidator().getAttributes().getType().equals("togglebuttons") ? RadioGroup.HORIZONTAL : RadioGroup.VERTICAL);
        if (getValidator().getAttributes().getType().equalsIgnoreCase("togglebuttons")) {
            radioGroup.setOrientation(RadioGroup.HORIZONTAL);
        } else {
            radioGroup.setOrientation(RadioGroup.VERTICAL);
        }

        String[] items = getValidator().getAttributes().getListItems();
        // Keys and labels come in pairs; an odd count is rejected before any button is built.
        if (items.length % 2 != 0) {
            throw new ServiceException("The input named '" +
                    getValidator().getAttributes().getName() +
                    "' must have an even number of items in the 'listitems' attribute.");
        }
        valueByButtonId = new HashMap<Integer, String>();

        // 10dp of side padding and 6dp of top and bottom padding, converted to pixels for the
        // screen density. Example: at density 2.0 this gives 20px and 12px.
        int sidePadding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getContext().getResources().getDisplayMetrics()));
        int topBottomPadding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getContext().getResources().getDisplayMetrics()));

        for (int i = 0; i < items.length; i += 2) {
            String value = items[i];
            String label = items[i + 1];

            RadioButton radio;
            if (getValidator().getAttributes().getType().equalsIgnoreCase("togglebuttons")) {
                // Segmented buttons get centred text and the padding computed above.
                radio = new SegmentedControlButton(getContext());
                radio.setGravity(Gravity.CENTER);
                radio.setPadding(sidePadding, topBottomPadding, sidePadding, topBottomPadding);
            } else {
                radio = new RadioButton(getContext());
            }
            radio.setText(label);
            radioGroup.addView(radio,
                    new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT,
                            RadioGroup.LayoutParams.WRAP_CONTENT));

            // The id is read after addView because RadioGroup gives an id-less child an id when
            // the child is added.
            valueByButtonId.put(radio.getId(), value);
        }
        radioGroup.setOnCheckedChangeListener(new RadioCheckedListener(this));

        return radioGroup;
    }

    @Override
    protected void updateVisibility() {
        super.updateVisibility();

        // Re-syncs the checked button, or the shown label, and the enabled state after the base
        // visibility update.
        refreshValue();
    }
}
