/*
 * Seek bar listener that turns each progress position into a number, formats it with the slider's
 * decimal places and no grouping, and stores it with a dot as the decimal separator.
 */
package com.dalralia.android.common.adl.ui.input;

import android.widget.SeekBar;

class SliderChangeListener implements SeekBar.OnSeekBarChangeListener {
    final SliderInput owner;

    SliderChangeListener(SliderInput owner) {
        this.owner = owner;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        double value = (progress * owner.step + owner.minValue);
        owner.getValidator().setValue(owner.formatValue(value, false).replace(',', '.'));
    }
}
