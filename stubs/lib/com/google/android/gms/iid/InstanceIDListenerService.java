/*
 * Stand-in for com.google.android.gms.iid.InstanceIDListenerService from Google Play services, which
 * no registry serves. onTokenRefresh is called when the instance's tokens must be fetched again.
 */
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class InstanceIDListenerService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
