/*
 * Runs the handler's submitWithState on the Bundle saved by submitForm. On completion it calls
 * notifyFormReady if no error was recorded, or shows the handler's message for the error.
 */
package com.dalralia.android.common.adl.ui.plugin.form;

import android.app.Activity;
import android.os.Bundle;

import com.dalralia.android.common.adl.ui.activity.BackgroundTask;

class FormPostSubmitTask extends BackgroundTask {

    private FormHandler handler;
    private Bundle state;

    public FormPostSubmitTask(FormHandler handler, Bundle state) {
        this.handler = handler;
        this.state = state;
    }

    @Override
    public void doWork() {
        handler.submitWithState(state);
    }

    @Override
    public void onComplete(Activity activity) {
        FormPluginActivity formActivity = (FormPluginActivity)activity;

        if (getError() == null) {
            formActivity.notifyFormReady();
        } else {
            formActivity.showError(handler.getErrorMessage(getError()));
        }
    }

}
