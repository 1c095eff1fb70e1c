/*
 * Stand-in for com.google.android.gms.gcm.GcmListenerService from Google Play services (GCM), which
 * no registry serves. Google's messaging service is not rebuilt: a push reaches the app when the
 * service's onMessageReceived is called with the message bundle, as the platform does.
 */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

    /**
     * Called with the sender and the data of a received message.
     */
    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
