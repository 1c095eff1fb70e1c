/*
 * Base for search tasks whose result is handled on completion: when the background work succeeds,
 * onComplete finds the GlobalSearchLauncher owned by the finishing activity and passes it to
 * perform; on failure it logs the error with its cause and shows the message in a long toast.
 */
package com.dalralia.android.common.adl.ui.home;

import android.app.Activity;
import android.widget.Toast;

import com.dalralia.android.common.adl.ui.activity.BackgroundTask;
import com.dalralia.android.common.adl.ui.activity.DynListActivity;
import com.dalralia.android.common.util.ErrorMessages;
import com.dalralia.android.common.util.LogUtil;

abstract class HomeSearchTask extends BackgroundTask {

    public HomeSearchTask() {
    }

    /**
     * Only HomeActivity and DynListActivity provide a launcher; for any other activity this
     * returns null and perform receives null.
     */
    private GlobalSearchLauncher findHost(Activity mainActivity) {
        GlobalSearchLauncher host = null;
        if (mainActivity instanceof HomeActivity) {
            HomeActivity homeActivity = (HomeActivity) mainActivity;
            host = homeActivity.getSearchHandler();
        } else if (mainActivity instanceof DynListActivity) {
            DynListActivity dla = (DynListActivity) mainActivity;
            host = dla.getSearchLauncher();
        }
        return host;
    }

    public abstract void perform(GlobalSearchLauncher host);

    @Override
    public void onComplete(Activity mainActivity) {

        Throwable error = getError();

        if (error == null) {
            perform(findHost(mainActivity));
        } else {
            LogUtil.verboseWithCause(GlobalSearchLauncher.logTag, ErrorMessages.messageFor(error), error);
            Toast.makeText(mainActivity, "Error: " + ErrorMessages.messageFor(error), Toast.LENGTH_LONG).show();
        }

    }
}
