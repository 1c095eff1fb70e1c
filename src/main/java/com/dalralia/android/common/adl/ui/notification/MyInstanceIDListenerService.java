/*
 * Reacts to a token refresh by starting RegistrationIntentService, which fetches and stores the
 * new token.
 */
package com.dalralia.android.common.adl.ui.notification;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class MyInstanceIDListenerService extends InstanceIDListenerService
    {
    @Override
    public void onTokenRefresh()
        {
        Intent intent = new Intent(this, RegistrationIntentService.class);

        startService(intent);
        }
    }
