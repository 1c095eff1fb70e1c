/*
 * Stand-in for com.google.android.gms.common.GooglePlayServicesUtil from Google Play services, which
 * no registry serves. The stand-in services (InstanceID, the listener services) are always there, so
 * they are reported available.
 */
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    public static String getErrorString(int errorCode) {
        // Every code but SUCCESS reads as unknown here, where Play services names the known codes.
        return errorCode == ConnectionResult.SUCCESS ? "SUCCESS" : "UNKNOWN_ERROR_CODE(" + errorCode + ")";
    }
}
