/*
 * Handles a broadcast by saving every extra it carries as preferences and database config, then
 * calls Utils.INSTALL_CHECKER.
 */
package com.alteto.blueline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.alteto.blueline.utils.Utils;

public class InstallReceiver extends BroadcastReceiver {
	private static final String TAG = "InstallReceiver";
	Context context1;

	@Override
	public void onReceive(Context context, Intent intent) {
		context1 = context;
        new Utils(context);
        Log.v(TAG,"there is a broadcast");
        // Written on each broadcast, even one with no extras.
        Utils.setSharedPreferences(context, "InstallReceiverInit", "1");
			Bundle extras = intent.getExtras();
			if (extras != null) {
				// For every key, AutoProviderSetting is set to 1 and the key's value is saved both
				// as a preference and as database config.
				for (String key : extras.keySet()) {
					Log.e("InstallReceiver", key + " -> " + extras.get(key));
					if (key.equals("referrer")) {
						Utils.setSharedPreferences(context,
								"INSTALLED_FROM",
								extras.get(key).toString());
					}
					Utils.setSharedPreferences(context, "AutoProviderSetting",
							"1");
					Utils.setSharedPreferences(context, key,
							extras.get(key).toString());
					Log.e("Referrer ", "instal values : " + key + ":"
							+ extras.get(key).toString());
					Utils.setDbConfig(key, extras.get(key).toString(), context);
					// Runs for every key, so the database INSTALLED_FROM ends up holding the last
					// key's value, while the preference INSTALLED_FROM is only set from referrer.
					Utils.setDbConfig("INSTALLED_FROM", extras.get(key).toString(), context);
				}
				// Runs only when extras exist, after all keys are stored.
				Utils.INSTALL_CHECKER(context);
			}
		}

}
