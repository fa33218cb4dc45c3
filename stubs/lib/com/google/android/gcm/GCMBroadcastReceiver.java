/*
 * Stand-in for com.google.android.gcm.GCMBroadcastReceiver (the legacy GCM client library, gcm.jar).
 * Why: gcm.jar is not served by any registry here, and the manifest declares this receiver for the
 * c2dm RECEIVE/REGISTRATION actions. It forwards each intent to the app's
 * <package>.GCMIntentService, as the real receiver does.
 */
package com.google.android.gcm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        Intent service = new Intent(intent);
        service.setClassName(context.getPackageName(), GCMRegistrar.serviceClassName(context));
        context.startService(service);
        if (isOrderedBroadcast()) {
            setResult(Activity.RESULT_OK, null, null);
        }
    }
}
