/*
 * Stand-in for com.google.android.gms.common.ConnectionResult (Google Play services).
 * Why: the served play-services-basement needs the Play services program and its generated R
 * at run time, and does not match the Maps stand-in here. The app only compares against SUCCESS.
 */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
