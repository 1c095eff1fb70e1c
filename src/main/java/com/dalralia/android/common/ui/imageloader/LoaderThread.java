package com.dalralia.android.common.ui.imageloader;

/**
 * A worker that loads the pending requests of an ImageLoader, one at a time, until asked to stop.
 */
class LoaderThread extends Thread {

    /** How long an idle worker waits before looking for work again. */
    private static final long IDLE_MILLIS = 100;

    private final ImageLoader loader;
    /**
     * Volatile, so the worker sees a stop set from another thread.
     */
    private volatile boolean stopRequested;

    LoaderThread(ImageLoader loader) {
        this.loader = loader;
        // A daemon, so a running worker does not keep the process alive.
        setDaemon(true);
    }

    void requestStop() {
        stopRequested = true;
        // Wakes an idle worker at once; the stop flag is checked between requests.
        interrupt();
    }

    @Override
    public void run() {
        while (!stopRequested) {
            QueuedRequest queued = loader.nextRequest();
            if (queued != null) {
                loader.loadRequest(queued.request, queued.time);
            } else {
                try {
                    Thread.sleep(IDLE_MILLIS);
                } catch (InterruptedException e) {
                    // asked to stop, or woken early
                }
            }
        }
    }
}
