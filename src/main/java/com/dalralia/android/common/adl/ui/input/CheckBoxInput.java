/*
 * Renders a form value as a CheckBox when editable and as "Yes" or "No" text when read-only.
 * refreshValue, run from the constructor and after each updateVisibility, copies the validator's
 * value and disabled state into the view, and CheckBoxListener, attached in createView, stores
 * user changes back.
 */
package com.dalralia.android.common.adl.ui.input;

import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dalralia.android.common.util.ServiceException;

public class CheckBoxInput extends InputControl {
    public CheckBoxInput(FormSection section, InputValidator validator) throws ServiceException {
        super(section, validator);
        refreshValue();
    }

    private void refreshValue() {
        if(getValidator().getAttributes().isReadonly()) {
            TextView tv = (TextView)getFieldView();
            if(getValidator().getValue() != null && !getValidator().getValue().equals("") && !getValidator().getValue().equals("0"))
                tv.setText("Yes");
            else
                tv.setText("No");

            // Only the fallback passed to resolveInt depends on the disabled state, gray when
            // disabled and black otherwise; the model's "text-color" lookup is made either way.
            int col;
            if(getValidator().isDisabled())
                col = getGroup().getModel().resolveInt("text-color", Color.GRAY);
            else
                col = getGroup().getModel().resolveInt("text-color", Color.BLACK);
            // 0xDEADBEEF marks "no colour set"
            if (col != 0xDEADBEEF) tv.setTextColor(col);
        } else {
            CheckBox check = (CheckBox)getFieldView();

            // Null, "" and "0" uncheck, anything else checks; a state change fires
            // CheckBoxListener, so the stored value becomes "1" or "0".
            if(getValidator().getValue() != null && !getValidator().getValue().equals("") && !getValidator().getValue().equals("0"))
                check.setChecked(true);
            else
                check.setChecked(false);

            check.setEnabled(!getValidator().isDisabled());
        }
    }

    @Override
    protected View createView() {
        View fieldView;
        if(getValidator().getAttributes().isReadonly()) {
            fieldView = new TextView(getContext());
        } else {
            CheckBox checkBox = new CheckBox(getContext());
            fieldView = checkBox;
            checkBox.setOnCheckedChangeListener(new CheckBoxListener(this));
        }
        return fieldView;
    }

    @Override
    protected void updateVisibility() {
        super.updateVisibility();
        refreshValue();
    }

}
