/*
 * Fetches form XML from a URL as a BackgroundTask and hands it to AutoFormActivity. doWork stores
 * the body in result. onComplete, which is given the activity, either shows the content panel and
 * parses the XML, or shows the task's error on the error panel.
 */
package com.dalralia.android.common.adl.ui.autoform;

import android.app.Activity;

import com.dalralia.android.common.adl.ui.activity.BackgroundTask;
import com.dalralia.android.common.util.ErrorMessages;
import com.dalralia.android.common.util.HttpUtil;

class FormLoadTask extends BackgroundTask {

    private String result;

    private String url;

    public FormLoadTask(String url) {
        this.url = url;
    }

    @Override
	public void doWork() {
        result = HttpUtil.getString(url, null);
    }

    @Override
	public void onComplete(Activity activity) {
        // The cast assumes the task was run by an AutoFormActivity.
        AutoFormActivity formActivity = (AutoFormActivity) activity;
        if( getError()==null ) {
            try {
                formActivity.showContent();
                // showContent runs first so the parsed form is visible. A parse failure inside
                // loadForm turns the error panel back on.
                formActivity.loadForm(result);
            } catch (Exception e) {
                formActivity.showError(ErrorMessages.messageFor(e));        
            }
        } else {
            formActivity.showError( ErrorMessages.messageFor(getError()));
        }
    }


}
