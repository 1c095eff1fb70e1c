/*
 * Forwards the picked date to the DateTimeInput that prepareDatePicker recorded in activeInstance.
 * Nothing happens if none was recorded or it has been collected, and a ServiceException from
 * applyDate is logged as a warning, not thrown.
 */
package com.dalralia.android.common.adl.ui.input;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.dalralia.android.common.util.ErrorMessages;
import com.dalralia.android.common.util.LogUtil;
import com.dalralia.android.common.util.ServiceException;

final class DateSetListener implements DatePickerDialog.OnDateSetListener {
    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        if(DateTimeInput.activeInstance != null) {
            DateTimeInput active = DateTimeInput.activeInstance.get();
            if(active != null) {
                try {
                    active.applyDate(view, year, month, day);
                } catch (ServiceException e) {
                    LogUtil.warning(DateTimeInput.logTag, ErrorMessages.messageFor(e));
                }
            }
        }
    }

}
