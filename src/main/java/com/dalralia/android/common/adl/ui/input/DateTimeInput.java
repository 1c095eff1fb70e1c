/*
 * Edits a date, a time or both, chosen by the attribute type "date", "time" or "datetime", and
 * stores the result in the validator as text in the attribute format. Editable fields get one or
 * two buttons; a click requests a dialog by id, createDialog builds the platform date or time
 * picker, and onDialogPrepared moves it to the stored value and records this control in the static
 * activeInstance. The pickers' listeners hold no control of their own and reach it through
 * activeInstance to call applyDate or applyTime. refreshValue redraws the button labels or
 * read-only text from the stored value.
 */
package com.dalralia.android.common.adl.ui.input;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dalralia.android.common.LayoutResourceIds;
import com.dalralia.android.common.util.LogUtil;
import com.dalralia.android.common.util.ServiceException;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateTimeInput extends InputControl {
    static final String logTag = LogUtil.tagFor(DateTimeInput.class);

    private Button dateButton, timeButton;
    /**
     * Set by prepareDatePicker and prepareTimePicker just before a picker shows, so the last
     * control to open a picker receives its result; being weak, it does not keep a released
     * control alive.
     */
    static WeakReference<DateTimeInput> activeInstance;
    private TextView readOnlyText;

    public DateTimeInput(FormSection section, InputValidator validator) throws ServiceException {
        super(section, validator);
        refreshValue();
    }

    /**
     * The picker starts at today; prepareDatePicker moves it to the stored value before it is
     * shown.
     */
    protected static Dialog createDatePickerDialog(Context dialogContext) {
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog.OnDateSetListener l = new DateSetListener();
        return new DatePickerDialog(dialogContext, l, year, month, day);
    }

    final void applyDate(DatePicker view, int year, int month, int day) throws ServiceException {
        Calendar cal = Calendar.getInstance();
        // Starting from the stored value keeps its time of day; when nothing parses,
        // selectedMillis gives 0 and the time comes from the epoch in the local time zone.
        cal.setTimeInMillis(selectedMillis());
        cal.set(Calendar.YEAR, year);
        // month arrives zero-based from DatePicker, matching Calendar.MONTH, so it is set without
        // adjustment.
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.DAY_OF_MONTH, day);
        getValidator().setValue(DateConverter.formatDate(cal.getTimeInMillis(), getValidator().getAttributes().getFormat(), hasDate(), hasTime()));
    }

    void applyTime(TimePicker view, int hour, int min) throws ServiceException {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(selectedMillis());
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, min);
        getValidator().setValue(DateConverter.formatDate(cal.getTimeInMillis(), getValidator().getAttributes().getFormat(), hasDate(), hasTime()));
    }

    protected static Dialog createTimePickerDialog(Context dialogContext) {
        Calendar cal = Calendar.getInstance();
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int min = cal.get(Calendar.MINUTE);

        TimePickerDialog.OnTimeSetListener l = new TimeSetListener();
        // The false argument asks for a 12-hour clock; prepareTimePicker replaces the starting
        // time before the dialog shows.
        return new TimePickerDialog(dialogContext, l, hour, min, false);
    }

    /**
     * Type matching ignores case, so "DateTime" counts as both date and time, while a type outside
     * the three names has neither.
     */
    private boolean hasDate() {
        String spec = getValidator().getAttributes().getType();
        return spec.equalsIgnoreCase("date") || spec.equalsIgnoreCase("datetime");
    }

    private boolean hasTime() {
        String spec = getValidator().getAttributes().getType();
        return spec.equalsIgnoreCase("time") || spec.equalsIgnoreCase("datetime");
    }

    private long selectedMillis() {
        long millis;
        try {
            // Any ServiceException from parsing becomes 0, which refreshValue and both prepare
            // methods treat as no value; a value that parses to exactly the epoch is treated the
            // same way.
            millis = DateConverter.parseDate(getValidator().getValue(), getValidator().getAttributes().getFormat(), hasDate(), hasTime());
        } catch (ServiceException e) {
            millis = 0;
        }
        return millis;
    }

    private void refreshValue() {
        long millis = selectedMillis();
        String dateStr, timeStr;
        if(millis != 0) {
            Date date = new Date(millis);
            // Both strings use the default locale's medium style, whatever format the stored value
            // has.
            dateStr = DateFormat.getDateInstance(DateFormat.MEDIUM).format(date);
            timeStr = DateFormat.getTimeInstance(DateFormat.MEDIUM).format(date);
        } else {
            dateStr = "";
            timeStr = "";
        }

        if(getValidator().getAttributes().isReadonly()) {
            String spec = getValidator().getAttributes().getType();
            // Any type other than "date" or "time" shows both parts joined by a space, so a
            // datetime with no value displays a single space.
            if(spec.equalsIgnoreCase("date"))
                readOnlyText.setText(dateStr);
            else if(spec.equalsIgnoreCase("time"))
                readOnlyText.setText(timeStr);
            else
                readOnlyText.setText(dateStr + " " + timeStr);

            int col;
            if(getValidator().isDisabled())
                col = getGroup().getModel().resolveInt("text-color", Color.GRAY);
            else
                col = getGroup().getModel().resolveInt("text-color", Color.BLACK);
            // 0xDEADBEEF marks "no colour set"
            if (col != 0xDEADBEEF) readOnlyText.setTextColor(col);

        } else {
            getFieldView().setEnabled(!getValidator().isDisabled());

            // A button exists only for the parts the type includes; an empty part shows the "Set
            // Date" or "Set Time" prompt instead.
            if(dateButton != null) {
                if(!dateStr.equals(""))
                    dateButton.setText(dateStr);
                else
                    dateButton.setText("Set Date");
            }

            if(timeButton != null) {
                if(!timeStr.equals(""))
                    timeButton.setText(timeStr);
                else
                    timeButton.setText("Set Time");
            }
        }
    }

    @Override
    public Dialog createDialog(int dialogID) {
        Dialog dialog = null;

        switch(dialogID) {
        // These ids match the ones DatePickClickListener and TimePickClickListener request; every
        // other id goes to the base class.
        case 1684878849:
            dialog = createDatePickerDialog(getContext());
            break;

        case 1684878850:
            dialog = createTimePickerDialog(getContext());
            break;

        default:
            dialog = super.createDialog(dialogID);
            break;
        }

        return dialog;
    }

    @Override
    protected View createView() {
        View fieldView;
        if(getValidator().getAttributes().isReadonly()) {
            readOnlyText = new TextView(getContext());
            fieldView = readOnlyText;
        } else {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            if(hasDate()) {
                // Both buttons come from the same picklist button layout, inflated without a
                // parent.
                dateButton = (Button)inflater.inflate(LayoutResourceIds.button_picklist, null);
                dateButton.setOnClickListener(new DatePickClickListener(this));
            }
            if(hasTime()) {
                timeButton = (Button)inflater.inflate(LayoutResourceIds.button_picklist, null);
                timeButton.setOnClickListener(new TimePickClickListener(this));
            }

            // With both parts the buttons sit side by side in a horizontal panel, each with its
            // own wrap-content params; with one part that button is the field view itself.
            if(dateButton != null && timeButton != null) {
                LinearLayout panel = new LinearLayout(getContext());
                fieldView = panel;
                panel.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams lgp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                panel.addView(dateButton, lgp);
                lgp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                panel.addView(timeButton, lgp);

            } else if(dateButton != null)
                fieldView = dateButton;
            else
                fieldView = timeButton;
        }
        return fieldView;
    }

    @Override
    public void onDialogPrepared(int dialogID, Dialog dialog) {
        switch(dialogID) {
        case 1684878849:
            prepareDatePicker(dialog);
            break;

        case 1684878850:
            prepareTimePicker(dialog);
            break;
        default:
            super.onDialogPrepared(dialogID, dialog);
            break;
        }
    }

    protected void prepareDatePicker(Dialog dialog) {
        // Recording this control before the picker appears makes DateSetListener deliver the
        // result here.
        activeInstance = new WeakReference<DateTimeInput>(this);

        Calendar c = Calendar.getInstance();
        long millis = selectedMillis();
        // With no stored value the picker stays at the current date from Calendar.getInstance.
        if(millis != 0)
            c.setTimeInMillis(millis);

        DatePickerDialog dp = (DatePickerDialog)dialog;
        dp.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    }

    protected void prepareTimePicker(Dialog dialog) {
        activeInstance = new WeakReference<DateTimeInput>(this);

        Calendar c = Calendar.getInstance();
        long millis = selectedMillis();
        // With no stored value the picker opens at the current time.
        if(millis != 0)
            c.setTimeInMillis(millis);

        TimePickerDialog tp = (TimePickerDialog)dialog;
        tp.updateTime(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
    }

    @Override
    protected void updateVisibility() {
        super.updateVisibility();
        refreshValue();
    }

    @Override
    public boolean isFullWidth() {
        // Only editable fields take the full width; read-only text does not.
        return !getValidator().getAttributes().isReadonly();
    }

}
