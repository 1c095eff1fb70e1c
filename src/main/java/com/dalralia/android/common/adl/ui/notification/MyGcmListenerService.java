/*
 * Turns an incoming GCM push into a local notification, but only when a session is ready and the
 * push's account and app match the current ones. Every bundle entry except 'from', 'collapse_key'
 * and keys starting with 'android.' is copied as a string into a JSON object. That JSON travels
 * with the notification so OpenNotificationActivity can read its url and subject.
 */
package com.dalralia.android.common.adl.ui.notification;

import android.os.Bundle;

import com.dalralia.android.common.DrawableIds;
import com.dalralia.android.common.adl.ui.AdlApplication;
import com.google.android.gms.gcm.GcmListenerService;

import org.json.JSONException;
import org.json.JSONObject;

public class MyGcmListenerService extends GcmListenerService
    {
    @Override
    public void onMessageReceived(String from, Bundle data)
        {
        String account = data.getString("account");
        String app = data.getString("app");
        String subject = data.getString("subject");
        String body = data.getString("body");

        // A push for another account or app, or one that arrives before the session is ready, is
        // dropped without a notification.
        if (AdlApplication.getInstance().isSessionReady() &&
                AdlApplication.getInstance().getAccountName().equals(account) &&
                AdlApplication.getInstance().getAppName().equals(app))
            {
            String notificationData;

            try
                {
                JSONObject json = new JSONObject();

                for (String key : data.keySet())
                    {
                    if (!key.equals("from") && !key.equals("collapse_key") && !key.startsWith("android."))
                        {
                        json.put(key, data.get(key).toString());
                        }
                    }

                notificationData = json.toString();
                }
            catch (JSONException e)
                {
                throw new RuntimeException(e);
                }

            // Masking to 24 bits gives 0 to 16777215, so the ID falls between 1000 and 16778215.
            // OpenNotificationActivity treats that range as a URL notification rather than one of
            // its fixed IDs 1 to 3.
            int notificationId = (data.hashCode() & 0x00FFFFFF) + 1000;

            NotificationHelper.showNotification(AdlApplication.getInstance(), notificationId, DrawableIds.ic_stat_action_announcement, subject, body, notificationData);
            }
        }
    }
