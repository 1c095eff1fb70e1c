/*
 * Numeric input shown as a seek bar with its formatted value beside it, or as the value text alone
 * when read-only. createView runs readRange first, which turns the min, max and step attributes
 * into a step count for the seek bar and a number of decimal places for formatting.
 * SliderChangeListener maps progress back to a value through minValue and step. updateValueDisplay
 * maps the stored value to progress and refreshes the text and its color.
 */
package com.dalralia.android.common.adl.ui.input;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalralia.android.common.util.ServiceException;

import java.text.NumberFormat;

public class SliderInput extends InputControl {

    /**
     * Package-visible so that SliderChangeListener can convert progress to a value.
     */
    double minValue;
    private double maxValue;
    double step;
    private int stepCount;
    private int decimalPlaces;

    private SeekBar slider;
    private TextView valueView;

    public SliderInput(FormSection group, InputValidator validator)
            throws ServiceException {
        super(group, validator);

        updateValueDisplay();
    }

    /**
     * Fixes the fraction digits at decimalPlaces using the default locale. Example: 0.5 with 2
     * places gives 0.50, or 0,50 where the locale uses a decimal comma.
     */
    String formatValue(double value, boolean useGroupSeparators) {
        NumberFormat format = NumberFormat.getInstance();
        format.setMinimumFractionDigits(decimalPlaces);
        format.setMaximumFractionDigits(decimalPlaces);
        format.setGroupingUsed(useGroupSeparators);
        return format.format(value);
    }

    /**
     * Reads the range attributes and derives the step count and decimal
     * places, and it must run before the slider is built.
     */
    private void readRange() {
        // The defaults (0 to 100 in steps of 1) apply when an attribute is missing, empty or
        // unparsable.
        minValue = 0;
        maxValue = 100;
        step = 1;
        String min = getValidator().getAttributes().getMin();
        String max = getValidator().getAttributes().getMax();
        String value = getValidator().getAttributes().getStep();
        if (min != null && !min.equals("")) {
            try {
                minValue = Double.parseDouble(min);
            } catch (NumberFormatException ignore) {}
        }
        if (max != null && !max.equals("")) {
            try {
                maxValue = Double.parseDouble(max);
            } catch (NumberFormatException ignore) {}
        }
        if (value != null && !value.equals("")) {
            try {
                step = Double.parseDouble(value);
            } catch (NumberFormatException ignore) {}
        }

        // A negative step is flipped, and a zero step becomes 1, so the division below never
        // divides by zero.
        step = Math.abs(step);
        if (step == 0) step = 1;

        // Example: min 0, max 1 and step 0.25 give round(4) + 1 = 5 positions.
        stepCount = (int) Math.round((maxValue - minValue) / step) + 1;

        // determine the decimal places the steps represent
        decimalPlaces = 0;
        double temp = step;
        // Multiplies by 10 until the value is whole within a small tolerance. Example: step 0.25
        // gives 2.5 and then 25, so 2 places.
        while (Math.abs(Math.floor(temp) - temp) > 0.0000001) {
            temp *= 10;
            decimalPlaces++;
        }
    }

    private void updateValueDisplay() {
        String valueStr = getValidator().getValue();
        // An empty or unparsable value is shown as stored, and the slider is not moved.
        if (valueStr != null && !valueStr.equals("")) {
            try {
                double value = Double.parseDouble(valueStr);
                valueStr = formatValue(value, true);
                if (slider != null) {
                    // Example: value 0.75 with min 0 and step 0.25 gives progress 3.
                    int progress = (int) Math.round((value - minValue) / step);
                    slider.setProgress(progress);
                    getFieldView().setEnabled(!getValidator().isDisabled());
                }
            } catch (NumberFormatException ignore) {}
        }

        // In read-only mode there is no slider, so only this text and its color change.
        valueView.setText(valueStr);

        int color;
        if (getValidator().isDisabled()) {
            color = getGroup().getModel().resolveInt("text-color", Color.GRAY);
        } else {
            color = getGroup().getModel().resolveInt("text-color", Color.BLACK);
        }
        // skip the placeholder color
        if (color != 0xDEADBEEF) {
            valueView.setTextColor(color);
        }
    }

    @Override
    protected View createView() {
        readRange();

        valueView = new TextView(getContext());
        valueView.setMinEms(2);
        valueView.setGravity(Gravity.RIGHT);
        int margin = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getContext().getResources().getDisplayMetrics()));
        valueView.setPadding(margin, 0, 0, 0);

        if (getValidator().getAttributes().isReadonly()) {
            return valueView;
        } else {
            slider = new SeekBar(getContext());
            // Progress runs from 0 to stepCount - 1, one unit per step.
            slider.setMax(stepCount - 1);
            slider.setOnSeekBarChangeListener(new SliderChangeListener(this));

            LinearLayout container = new LinearLayout(getContext());
            container.setOrientation(LinearLayout.HORIZONTAL);
            container.setGravity(Gravity.CENTER_VERTICAL);
            // Zero width with weight 1 lets the slider take all the width left over after the
            // value text.
            LinearLayout.LayoutParams sliderLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            container.addView(slider, sliderLayoutParams);
            LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            container.addView(valueView, textLayoutParams);

            return container;
        }
    }

    @Override
    protected void updateVisibility() {
        super.updateVisibility();

        updateValueDisplay();
    }

    @Override
    public boolean isFullWidth() {
        return true;
    }
}
