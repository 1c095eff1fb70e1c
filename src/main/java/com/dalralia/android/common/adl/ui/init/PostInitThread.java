/*
 * Sends user statistics through the initialization thread's sendUserStats and logs any failure
 * instead of passing it on.
 */
package com.dalralia.android.common.adl.ui.init;

import com.dalralia.android.common.util.LogUtil;

/**
 * Sends the user statistics after initialization.
 */
class PostInitThread extends Thread {

    final InitializationThread initThread;

    PostInitThread(InitializationThread initThread) {
        this.initThread = initThread;
    }

    @Override
    public void run() {
        // Catching every exception keeps a failed stats upload from reaching the caller, which
        // only sees a log entry.
        try {
            initThread.sendUserStats();
        } catch (Exception ex) {
            LogUtil.debugWithCause(InitializationThread.LOG_TAG, "INIT: Error during post-initialization", ex);
        }
    }
}
