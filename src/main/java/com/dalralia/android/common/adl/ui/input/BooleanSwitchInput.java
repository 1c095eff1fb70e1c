/*
 * Shows a form value as an on/off control: read-only fields get a TextView reading "On" or "Off",
 * editable ones a Switch, or a CheckBox on platforms before Ice Cream Sandwich. The constructor
 * and every updateVisibility call run refreshValue, which copies the validator's value and
 * disabled state into the view. BooleanSwitchListener, attached in createView, writes user changes
 * back as "1" or "0".
 */
package com.dalralia.android.common.adl.ui.input;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.dalralia.android.common.util.ServiceException;

public class BooleanSwitchInput extends InputControl {
    public BooleanSwitchInput(FormSection section, InputValidator validator) throws ServiceException {
        super(section, validator);
        refreshValue();
    }

    private void refreshValue() {
        if(getValidator().getAttributes().isReadonly()) {
            TextView tv = (TextView)getFieldView();
            // Any non-null value other than "" and "0" reads as on, so "1" or "yes" show "On"
            // while "0" or null show "Off".
            if(getValidator().getValue() != null && !getValidator().getValue().equals("") && !getValidator().getValue().equals("0"))
                tv.setText("On");
            else
                tv.setText("Off");

            int col;
            if(getValidator().isDisabled())
                col = getGroup().getModel().resolveInt("text-color", Color.GRAY);
            else
                col = getGroup().getModel().resolveInt("text-color", Color.BLACK);
            // 0xDEADBEEF marks "no colour set"
            if (col != 0xDEADBEEF) tv.setTextColor(col);
        } else {
            CompoundButton sw = (CompoundButton)getFieldView();

            // setChecked fires the listener when the state actually changes, so a stored value
            // such as "yes" may be rewritten as "1" here.
            if(getValidator().getValue() != null && !getValidator().getValue().equals("") && !getValidator().getValue().equals("0"))
                sw.setChecked(true);
            else
                sw.setChecked(false);

            sw.setEnabled(!getValidator().isDisabled());
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    protected View createView() {
        View fieldView;
        if(getValidator().getAttributes().isReadonly()) {
            fieldView = new TextView(getContext());
        } else {
            CompoundButton sw;
            // The runtime check picks a CheckBox below Ice Cream Sandwich; the TargetApi
            // annotation only covers the Switch reference for lint.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                fieldView = sw = new Switch(getContext());
            else
                fieldView = sw = new CheckBox(getContext());
            sw.setOnCheckedChangeListener(new BooleanSwitchListener(this));
        }
        return fieldView;
    }

    @Override
    protected void updateVisibility() {
        super.updateVisibility();
        refreshValue();
    }

}
