/*
 * Obtains a GCM registration token for the configured sender and records it in two places: the
 * local profile under 'gcmRegistrationId', and the user property 'androidGcmRegistrationIds' as a
 * JSON array. MyInstanceIDListenerService starts it on token refresh. If no sender ID is
 * configured, Play Services is unavailable or the token fetch fails, an empty ID is recorded,
 * which clears the stored token and writes an empty array. Nothing is done unless the session is
 * ready.
 */
package com.dalralia.android.common.adl.ui.notification;

import android.app.IntentService;
import android.content.Intent;

import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.util.LogUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;

public class RegistrationIntentService extends IntentService
    {
    private static final String logTag = LogUtil.tagFor(RegistrationIntentService.class);

    /**
     * Sync lock for all processing accesses.
     */
    private static final Object intentLock = new Object();

    /**
     * Sync lock for registration ID accesses.
     */
    private static final Object registrationLock = new Object();

    /**
     * The log tag doubles as the name IntentService gives its worker thread.
     */
    public RegistrationIntentService()
        {
        super(logTag);
        }

    /**
     * Builds a one-element array such as ["abc"] for a token, or [] for an empty one. The user
     * properties are saved only when that text differs from what is stored, so repeated refreshes
     * with the same token write nothing.
     */
    private void saveRegistrationId(String registrationId)
        {
        synchronized(registrationLock)
            {
            AdlApplication adlApp = AdlApplication.getInstance();

            /*
                Only update the user data if the session is ready.
             */
            if (adlApp.isSessionReady())
                {
                String existingRegistrationIds = adlApp.getUserData().getProperty("androidGcmRegistrationIds");

                /*
                    Ensures the saved registration ID is de-duped.
                 */
                Set<String> registrationIds = new LinkedHashSet<>();

                if (registrationId != null && !registrationId.equals(""))
                    registrationIds.add(registrationId);

                String newRegistrationIds = new JSONArray(registrationIds).toString();

                // If the token has changed, sets it in the user properties...
                if (existingRegistrationIds == null || !existingRegistrationIds.equals(newRegistrationIds))
                    {
                    // The whole properties map from user data is updated and passed back to
                    // saveProperties. A failed save is only logged, and the profile copy written
                    // by onHandleIntent stays in place.
                    Map<String, String> userProps = adlApp.getUserData().getProperties();
                    userProps.put("androidGcmRegistrationIds", newRegistrationIds);

                    try
                        {
                        adlApp.getUserData().saveProperties(adlApp, userProps, false);
                        }
                    catch (Exception e)
                        {
                        LogUtil.verboseWithCause(logTag, "Unable to write GCM registration ID to user properties.", e);
                        }
                    }
                }
            }
        }

    @Override
    protected void onHandleIntent(Intent intent)
        {
        /*
            Only one registration runs at a time.
         */
        synchronized(intentLock)
            {
            AdlApplication adlApp = AdlApplication.getInstance();

            /*
                The GCM event is ignored unless the session is ready.
             */
            if (adlApp.isSessionReady())
                {
                String senderId = adlApp.getConfig().getParam("google.projectnumber");
                // Starts empty so that every path which does not obtain a token records an empty
                // ID.
                String registrationId = "";

                // Sensable default: if the senderId is bad or missing, we will assume GCM is not needed...
                if (senderId != null && !senderId.equals(""))
                    {
                    try
                        {
                        // Play Services is checked first; any other status is logged with its
                        // error text and leaves the ID empty.
                        int playServicesStatus = GooglePlayServicesUtil.isGooglePlayServicesAvailable(adlApp);

                        if (playServicesStatus == ConnectionResult.SUCCESS)
                            {
                            InstanceID instanceId = InstanceID.getInstance(this);

                            // getToken is a blocking network call; onHandleIntent runs it on the
                            // service's worker thread.
                            registrationId = instanceId.getToken(senderId, "GCM", null);

                            LogUtil.verbose(logTag, "Created GCM registration ID: " + registrationId);
                            }
                        else
                            {
                            String errorString = GooglePlayServicesUtil.getErrorString(playServicesStatus);
                            LogUtil.warning(logTag, "Google Play Services is not available: [" + playServicesStatus + "] " + errorString);
                            }
                        }
                    catch (IOException e)
                        {
                        LogUtil.verboseWithCause(logTag, "Unable to register to GCM", e);
                        /*
                            Clears the GCM registration ID.
                         */
                        registrationId = "";
                        }
                    }

                // The profile copy is written first, so it holds the latest ID even if saving the
                // user properties fails.
                adlApp.getProfile().putString("gcmRegistrationId", registrationId);

                saveRegistrationId(registrationId);
                }
            }
        }
    }
