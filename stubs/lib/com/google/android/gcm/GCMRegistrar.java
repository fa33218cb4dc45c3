/*
 * Stand-in for com.google.android.gcm.GCMRegistrar (the legacy GCM client library, gcm.jar).
 * Why: gcm.jar is not served by any registry here, and Google's registration service is not
 * reachable from this machine. register() makes the registration id on this machine and hands it
 * to the app's <package>.GCMIntentService in a REGISTRATION intent with extra "registration_id",
 * as Google's service would; the id is kept (SharedPreferences) so getRegistrationId returns it.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;
import java.util.UUID;

public final class GCMRegistrar {

    static final String INTENT_FROM_GCM_REGISTRATION_CALLBACK = "com.google.android.c2dm.intent.REGISTRATION";
    static final String INTENT_FROM_GCM_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";
    static final String EXTRA_REGISTRATION_ID = "registration_id";
    static final String EXTRA_UNREGISTERED = "unregistered";
    static final String EXTRA_ERROR = "error";

    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String PROPERTY_REG_ID = "regId";
    private static final String PROPERTY_ON_SERVER = "onServer";

    private GCMRegistrar() {
    }

    /** No Google services framework is needed by this stand-in, so every device qualifies. */
    public static void checkDevice(Context context) {
    }

    /**
     * Checks that the app declares a receiver for both GCM actions (category = the package), as
     * GCMBroadcastReceiver in the manifest; throws IllegalStateException otherwise.
     */
    public static void checkManifest(Context context) {
        String packageName = context.getPackageName();
        PackageManager pm = context.getPackageManager();
        for (String action : new String[] {INTENT_FROM_GCM_REGISTRATION_CALLBACK, INTENT_FROM_GCM_MESSAGE}) {
            Intent intent = new Intent(action);
            intent.setPackage(packageName);
            List<ResolveInfo> receivers = pm.queryBroadcastReceivers(intent, 0);
            if (receivers == null || receivers.isEmpty()) {
                throw new IllegalStateException("No receiver allowed to receive " + action);
            }
        }
    }

    /**
     * Makes (or reuses) this install's registration id, keeps it, and starts
     * <package>.GCMIntentService with the registration intent carrying it.
     */
    public static void register(Context context, String... senderIds) {
        String regId = getRegistrationId(context);
        if (regId.length() == 0) {
            regId = "local-" + UUID.randomUUID();
            setRegistrationId(context, regId);
        }
        Intent intent = new Intent(INTENT_FROM_GCM_REGISTRATION_CALLBACK);
        intent.setClassName(context.getPackageName(), serviceClassName(context));
        intent.putExtra(EXTRA_REGISTRATION_ID, regId);
        context.startService(intent);
    }

    /** The kept registration id, or "" when the app is not registered. */
    public static String getRegistrationId(Context context) {
        return prefs(context).getString(PROPERTY_REG_ID, "");
    }

    public static boolean isRegisteredOnServer(Context context) {
        return prefs(context).getBoolean(PROPERTY_ON_SERVER, false);
    }

    public static void setRegisteredOnServer(Context context, boolean flag) {
        prefs(context).edit().putBoolean(PROPERTY_ON_SERVER, flag).commit();
    }

    /** Nothing was registered on the context (no retry receiver here), so nothing to release. */
    public static void onDestroy(Context context) {
    }

    static void setRegistrationId(Context context, String regId) {
        prefs(context).edit().putString(PROPERTY_REG_ID, regId).commit();
    }

    static String clearRegistrationId(Context context) {
        String old = getRegistrationId(context);
        prefs(context).edit().remove(PROPERTY_REG_ID).putBoolean(PROPERTY_ON_SERVER, false).commit();
        return old;
    }

    /** The library's convention: the app's service is <package>.GCMIntentService. */
    static String serviceClassName(Context context) {
        return context.getPackageName() + ".GCMIntentService";
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
