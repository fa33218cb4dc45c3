/*
 * Stand-in for com.google.android.gms.common.GooglePlayServicesUtil (Google Play services).
 * Why: the Play services program is not on this machine; the real class would answer
 * SERVICE_MISSING and so keep the app's map path (DoctorProfileViewActivity,
 * SelectedHospitalProfileActivity initilizeMap) from ever running. The Maps classes here are
 * stand-ins that need no Play services, so this class answers as on a device where Play services
 * is present and up to date: isGooglePlayServicesAvailable returns ConnectionResult.SUCCESS.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    /** Always SUCCESS: the stand-in Maps need nothing from the Play services program. */
    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /**
     * Null for SUCCESS (nothing to resolve), as in the real contract; otherwise a plain dialog
     * naming the error code (never reached here, since the status is always SUCCESS).
     */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        if (errorCode == ConnectionResult.SUCCESS) {
            return null;
        }
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services error " + errorCode)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
