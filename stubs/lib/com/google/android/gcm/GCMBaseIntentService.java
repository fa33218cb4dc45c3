/*
 * Stand-in for com.google.android.gcm.GCMBaseIntentService (the legacy GCM client library, gcm.jar).
 * Why: gcm.jar is not served by any registry here. This IntentService dispatches the GCM intents
 * to the subclass's callbacks:
 *   REGISTRATION with "registration_id" -> the id is kept (GCMRegistrar) and onRegistered;
 *   REGISTRATION with "unregistered"    -> the kept id is cleared and onUnregistered(old id);
 *   REGISTRATION with "error"           -> onRecoverableError for SERVICE_NOT_AVAILABLE, else onError
 *                                          (no retry: there is no remote service to retry against);
 *   RECEIVE with message_type "deleted_messages" -> onDeletedMessages("total_deleted");
 *   other RECEIVE                       -> onMessage.
 * The callbacks get the application context, as in the real library.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService-" + (senderIds == null ? "" : String.join(",", senderIds)));
    }

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    protected abstract void onMessage(Context context, Intent intent);

    protected void onDeletedMessages(Context context, int total) {
    }

    protected abstract void onError(Context context, String errorId);

    /** Returns true (the real library then retries; nothing to retry against here). */
    protected boolean onRecoverableError(Context context, String errorId) {
        return true;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        Context context = getApplicationContext();
        if (context == null) {
            context = this;
        }
        String action = intent.getAction();
        if (GCMRegistrar.INTENT_FROM_GCM_REGISTRATION_CALLBACK.equals(action)) {
            String regId = intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID);
            String error = intent.getStringExtra(GCMRegistrar.EXTRA_ERROR);
            String unregistered = intent.getStringExtra(GCMRegistrar.EXTRA_UNREGISTERED);
            if (regId != null) {
                GCMRegistrar.setRegistrationId(context, regId);
                onRegistered(context, regId);
            } else if (unregistered != null) {
                String old = GCMRegistrar.clearRegistrationId(context);
                onUnregistered(context, old);
            } else if (error != null) {
                if ("SERVICE_NOT_AVAILABLE".equals(error)) {
                    onRecoverableError(context, error);
                } else {
                    onError(context, error);
                }
            }
        } else if (GCMRegistrar.INTENT_FROM_GCM_MESSAGE.equals(action)) {
            if ("deleted_messages".equals(intent.getStringExtra("message_type"))) {
                int total = 0;
                String s = intent.getStringExtra("total_deleted");
                if (s != null) {
                    try {
                        total = Integer.parseInt(s);
                    } catch (NumberFormatException e) {
                        total = 0;
                    }
                }
                onDeletedMessages(context, total);
            } else {
                onMessage(context, intent);
            }
        }
    }
}
