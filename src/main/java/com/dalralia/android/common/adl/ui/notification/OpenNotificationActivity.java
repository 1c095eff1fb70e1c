/*
 * Acts as the target of the notifications that NotificationHelper builds. It reads the
 * notification ID and JSON data from the launching intent, picks an activity, starts it and
 * finishes at once. IDs of 1000 or more come from push messages and open the pushed URL; IDs 1, 2
 * and 3 open the notifications list or the dashboard alarm screens. Any exception, an unknown ID,
 * or a session that is not ready falls back to the home screen.
 */
package com.dalralia.android.common.adl.ui.notification;

import android.content.Intent;
import android.os.Bundle;

import com.dalralia.android.common.LayoutResourceIds;
import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.adl.ui.activity.BaseActivity;
import com.dalralia.android.common.adl.ui.dashboard.DashboardAlarmScheduler;
import com.dalralia.android.common.adl.ui.home.HomeActivity;
import com.dalralia.android.common.util.LogUtil;
import com.dalralia.android.common.util.ServiceException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles a notification tap from the user.  Is designed to be called from a notification.
 */
public class OpenNotificationActivity extends BaseActivity
    {
    private static final String logTag = LogUtil.tagFor(OpenNotificationActivity.class);

    /**
     * Can return null, for an unknown ID or for push data without a usable URL; the caller then
     * opens the home screen.
     */
    private Intent resolveTargetIntent(int notificationId, String data) throws ServiceException, JSONException
        {
        Intent intent;
        if (notificationId >= 1000)
            {
            intent = buildUrlIntent(data);
            }
        else
            {
            switch(notificationId)
                {
                case 1:
                    intent = buildViewNotificationsIntent(data);
                    break;
                case 2:
                    intent = buildPreNotificationIntent(data);
                    break;
                case 3:
                    intent = buildPostNotificationIntent(data);
                    break;
                default:
                    LogUtil.warning(logTag, "Unknown notification ID: " + notificationId);
                    intent = null;
                    break;
                }
            }

        return intent;
        }

    /**
     * With null data an empty JSON object is used, so no URL is found and null is returned. A URL
     * of '#' is treated as no link.
     */
    private Intent buildUrlIntent(String data) throws JSONException
        {
        Intent intent = null;

        JSONObject json;

        if (data != null)
            {
            json = new JSONObject(data);
            }
        else
            {
            json = new JSONObject();
            }

        // optString yields an empty string for a missing key, which the check below rejects.
        String url = json.optString("url");
        if (url != null && !url.equals("") && !url.equals("#"))
            {
            String subject = json.optString("subject");
            // Without a subject, the app name is passed to the web intent in its place.
            if (subject == null || subject.equals(""))
                subject = AdlApplication.getInstance().getAppName();

            intent = AdlApplication.getInstance().getActivityRouter().webIntent(this, url, subject);
            }

        return intent;
        }

    private Intent buildViewNotificationsIntent(String data)
        {
        return new Intent(this, ViewNotificationsActivity.class);
        }

    private Intent buildPreNotificationIntent(String data) throws ServiceException
        {
        return DashboardAlarmScheduler.getInstance().buildPreNotificationIntent(this, data);
        }

    private Intent buildPostNotificationIntent(String data) throws ServiceException
        {
        return DashboardAlarmScheduler.getInstance().buildPostNotificationIntent(this, data);
        }

    @Override
    protected boolean supportsProgress()
        {
        return false;
        }

    @Override
    public int getLayoutId()
        {
        // The splash layout is on screen only briefly, because onCreate finishes at once.
        return LayoutResourceIds.splash;
        }

    @Override
    public void onCreate(Bundle savedInstanceState)
        {
        super.onCreate(savedInstanceState);

        Intent intent = null;

        try
            {
            if (AdlApplication.getInstance().isSessionReady())
                {
                Intent launchIntent = getIntent();

                // A missing ID defaults to 0, which lands in the unknown-ID branch and ends on the
                // home screen.
                int    notificationId = launchIntent.getIntExtra("notificationId", 0);
                String data           = launchIntent.getStringExtra("notificationData");

                intent = resolveTargetIntent(notificationId, data);
                }
            }
        catch(Exception e)
            {
            LogUtil.debugWithCause(logTag, "Error determining notification target activity", e);
            }

        if (intent == null)
            {
            intent = new Intent(this, HomeActivity.class);

            // Only the fallback home intent gets NEW_TASK; routed intents are started as they were
            // built.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

        startActivity(intent);
        // Finishing right after starting the target keeps this trampoline activity off the back
        // stack.
        finish();
        }
    }
