/*
 * Forwards the picked time to the DateTimeInput that prepareTimePicker recorded in activeInstance.
 * Nothing happens if none was recorded or it has been collected, and a ServiceException from
 * applyTime is logged as a warning, not thrown.
 */
package com.dalralia.android.common.adl.ui.input;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import com.dalralia.android.common.util.ErrorMessages;
import com.dalralia.android.common.util.LogUtil;
import com.dalralia.android.common.util.ServiceException;

final class TimeSetListener implements TimePickerDialog.OnTimeSetListener {
    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        if(DateTimeInput.activeInstance != null) {
            DateTimeInput active = DateTimeInput.activeInstance.get();
            if(active != null) {
                try {
                    active.applyTime(view, hourOfDay, minute);
                } catch (ServiceException e) {
                    LogUtil.warning(DateTimeInput.logTag, ErrorMessages.messageFor(e));
                }
            }
        }
    }

}
