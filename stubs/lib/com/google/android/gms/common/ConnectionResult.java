/*
 * Stand-in for com.google.android.gms.common.ConnectionResult from Google Play services, which no
 * registry serves. Only the status code the app reads is here.
 */
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
}
