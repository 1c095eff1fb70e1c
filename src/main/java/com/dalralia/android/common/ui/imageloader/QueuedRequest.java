package com.dalralia.android.common.ui.imageloader;

/**
 * A request taken by a worker, with the pending timestamp it had when taken.
 */
class QueuedRequest {
    LoadRequest request;
    /**
     * The pending timestamp, passed on to loadRequest with the request.
     */
    long time;
}
