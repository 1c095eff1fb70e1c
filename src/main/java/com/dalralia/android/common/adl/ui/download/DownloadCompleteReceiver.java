/*
 * Forwards each system download-complete broadcast to the DownloadController along with the
 * finished download id. Any exception thrown while handling it is logged at verbose level and
 * swallowed, so onReceive itself never throws.
 */
package com.dalralia.android.common.adl.ui.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalralia.android.common.util.LogUtil;

class DownloadCompleteReceiver extends BroadcastReceiver {
    final DownloadController controller;

    DownloadCompleteReceiver(DownloadController controller) {
        this.controller = controller;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // A broadcast without the id extra yields 0, which is passed on unchanged.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
            controller.onDownloadComplete(downloadId);
        } catch (Exception e) {
            LogUtil.verboseWithCause(DownloadController.logTag, "Error occurred while handling download complete broadcast", e);
        }
    }
}
