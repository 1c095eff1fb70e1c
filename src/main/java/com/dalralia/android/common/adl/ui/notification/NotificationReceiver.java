/*
 * Broadcast receiver whose onReceive ignores every broadcast it is given.
 */
package com.dalralia.android.common.adl.ui.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationReceiver extends BroadcastReceiver
    {
    @Override
    public void onReceive(Context context, Intent intent)
        {
        // Intentionally empty.
        }
    }
