package com.dalralia.android.common.ui.imageloader;

/**
 * Where a load request stands.
 */
public enum RequestStatus {
    UNINITAILIZED, PENDING, LOADING, LOADED, FAILED_MISSING, FAILED_BROKEN
}
