/*
 * Stand-in for the platform's DownloadManager in one respect: a download it has just taken reads
 * as pending (STATUS_PENDING) until the download service (PlatformDownloads) runs it, where
 * Robolectric's reads 0, no status at all. Registered in robolectric.properties.
 */
package com.dalralia.stub;

import android.app.DownloadManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;

@Implements(DownloadManager.class)
public class PendingDownloadManager extends ShadowDownloadManager {

    @Implementation
    @Override
    protected long enqueue(DownloadManager.Request request) {
        long id = super.enqueue(request);
        ((ShadowDownloadManager.ShadowRequest) Shadow.extract(request)).setStatus(DownloadManager.STATUS_PENDING);
        return id;
    }
}
