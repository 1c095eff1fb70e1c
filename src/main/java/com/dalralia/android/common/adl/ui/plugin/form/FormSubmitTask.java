/*
 * Runs the handler's submit in the background when the form opens. On success it restores the body
 * from the Bundle given at construction; on first launch that Bundle is null, so the body is only
 * cleared. On failure it shows the handler's error message instead.
 */
package com.dalralia.android.common.adl.ui.plugin.form;

import android.app.Activity;
import android.os.Bundle;

import com.dalralia.android.common.adl.ui.activity.BackgroundTask;
import com.dalralia.android.common.util.ServiceException;

import java.io.IOException;

import org.json.JSONException;

class FormSubmitTask extends BackgroundTask {

    private FormHandler handler;
    private Bundle state;

    public FormSubmitTask(FormHandler handler, Bundle state) {
        this.handler = handler;
        this.state = state;
    }

    @Override
    public void doWork() throws ServiceException, IOException, JSONException {
        handler.submit();
    }

    @Override
    public void onComplete(Activity activity) {
        FormPluginActivity formActivity = (FormPluginActivity)activity;

        if (getError() == null) {
            formActivity.restoreState(state);
        } else {
            formActivity.showError(handler.getErrorMessage(getError()));
        }
    }

}
