/*
 * Handles Google Cloud Messaging callbacks: registration, unregistration, errors and incoming
 * messages are logged and passed to CommonUtilities.displayMessage. Received and deleted-message
 * events also post a system notification. The notification's title and tap target come from a JSON
 * payload whose intent ID selects an activity class name through CommonValues.getGCMIntentClass,
 * with MainAppActivity as the fallback when the lookup or class loading fails.
 */
package com.alteto.blueline;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.alteto.blueline.objects.notification;

/**
 * {@link IntentService} responsible for handling GCM messages.
 */
public class GCMIntentService extends GCMBaseIntentService {

	@SuppressWarnings("hiding")
	private static final String TAG = "GCMIntentService";

	public GCMIntentService() {
		super("YOUR_GCM_SENDER_ID");
	}


	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.i(TAG, "Device registered: regId = " + registrationId);
		CommonUtilities.displayMessage(context, "Your device registred with GCM");
		// Sets GCMRegistrar's registered-on-server flag right after registration; no separate
		// server call is made in this method.
		GCMRegistrar.setRegisteredOnServer(context, true);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.i(TAG, "Device unregistered");
		CommonUtilities.displayMessage(context, getString(R.string.gcm_unregistered));
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		Log.i(TAG, "Received message");
		// The message text comes from the "content" extra and the JSON details from
		// "more_details"; the intent must carry extras or getExtras() is null here.
		String message = intent.getExtras().getString("content");
		String other_params = intent.getExtras().getString("more_details");
		
		CommonUtilities.displayMessage(context, message);
		// notifies user
		generateNotification(context, message,other_params);

	}

	@Override
	protected void onDeletedMessages(Context context, int total) {
		Log.i(TAG, "Received deleted messages notification");
		// Formats the count of messages the service dropped into the gcm_deleted string. The
		// two-argument overload passes empty details, which fail JSON parsing, so this
		// notification is titled with the app name and uses intent ID 1.
		String message = getString(R.string.gcm_deleted, total);
		CommonUtilities.displayMessage(context, message);
		// notifies user
		generateNotification(context, message);

	}

	@Override
	public void onError(Context context, String errorId) {
		Log.i(TAG, "Received error: " + errorId);
		CommonUtilities.displayMessage(context, getString(R.string.gcm_error, errorId));
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		// log message
		Log.i(TAG, "Received recoverable error: " + errorId);
		CommonUtilities.displayMessage(context, getString(R.string.gcm_recoverable_error,
				errorId));
		// Returns the base class's decision on whether to retry.
		return super.onRecoverableError(context, errorId);
	}

	/**
	 * Issues a notification to inform the user that server has sent a message.
	 */
	private static void generateNotification(Context context, String message,String other_details) {
			try{
				System.out.println("generateNotification 1,"+message);
				notification det;
				String intent_id_str;
				// Defaults to 1 and stays 1 when the payload has no IntentID or a non-numeric one,
				// since parseInt throws for both null and text such as "abc".
				int intent_id=1;
				String title="";
				try{
					Gson gson = new Gson();
					System.out.println("generateNotification 2");
					// Empty or null details make the parse or getAsJsonObject throw, landing in
					// the catch that builds a notification titled with the app name.
					JsonElement jelement = new JsonParser().parse(other_details);
					JsonObject  jobject = jelement.getAsJsonObject();
					System.out.println("generateNotification 3");
					String response  = gson.toJson(jobject);

					System.out.println("generateNotification 4");
					// Round-trips the JsonObject through text so Gson maps it onto the
					// notification object's fields, such as title and intent ID.
					det = gson.fromJson(response, notification.class);
					System.out.println("generateNotification 5");

				}catch(Exception rr){
					System.out.println("generateNotification rr exce"+rr);
					det = new notification();
					title = context.getString(R.string.app_name);
					det.setTitle(title);
					
				}
				System.out.println("generateNotification 6");
				
				try{
					intent_id_str = det.getIntentID();
					try{
						intent_id = Integer.parseInt(intent_id_str);

					}catch(Exception e){
						System.out.println("generateNotification e ex:"+e);
					}
				}catch(Exception ef){

				}

				try{
					CommonValues.getGCMIntentClass(intent_id);
				}catch(Exception e){
					CommonValues.getGCMIntentClass(1);
				}

				System.out.println("generateNotification 7");

				// Maps the numeric intent ID to an activity class name; if the name is null or no
				// such class loads, the notification opens MainAppActivity.
				String activity_str = CommonValues.getGCMIntentClass(intent_id);
				System.out.println("generateNotification 8");
				Class<?> clazz = null;
				try{

					clazz = Class.forName(activity_str);
				}catch(Exception ee){
					clazz = MainAppActivity.class;
				}
				if(clazz == null){
					clazz = MainAppActivity.class;
				}

				System.out.println("generateNotification 9");
				int icon = R.drawable.ic_launcher;
				long when = System.currentTimeMillis();
				NotificationManager notificationManager = (NotificationManager)
						context.getSystemService(Context.NOTIFICATION_SERVICE);
				System.out.println("generateNotification 10");
				Notification notification = new Notification(icon, message, when);
				title = context.getString(R.string.app_name);

				System.out.println("generateNotification 11,"+clazz+";;;;;"+context);
				Intent notificationIntent = new Intent(context, clazz);
				// Marks the launch as coming from a notification so the opened activity can tell
				// it apart from other launches.
				notificationIntent.putExtra("source", "notification");

				System.out.println("generateNotification 12");

				// set intent so it does not start a new activity
				notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
						Intent.FLAG_ACTIVITY_SINGLE_TOP);
				PendingIntent intent =
						PendingIntent.getActivity(context, 0, notificationIntent, 0);
				System.out.println("generateNotification 13");
				// The title is the payload's title, or the app name set in the fallback branch.
				title = det.getTitle();
				notification = new Notification.Builder(context).setSmallIcon(icon).setTicker(message).setWhen(when).setContentTitle(title).setContentText(message).setContentIntent(intent).getNotification();
				// Auto-cancel removes the notification when the user taps it.
				notification.flags |= Notification.FLAG_AUTO_CANCEL;

				System.out.println("generateNotification 14");

				// Play default notification sound
				notification.defaults |= Notification.DEFAULT_SOUND;

				System.out.println("generateNotification 15");

				// Vibrate if vibrate is enabled
				notification.defaults |= Notification.DEFAULT_VIBRATE;
				// Posts with id 0 every time, so each new message replaces the previous
				// notification instead of adding another.
				notificationManager.notify(0, notification); 
			}catch(Exception se){
				// Any failure while building or posting is only printed, and no notification
				// appears, though displayMessage has already run.
				System.out.println("gcm notification e1:"+se);
			}

	}
	/**
	 * Used when there are no payload details; the empty string sends the main overload down its
	 * fallback title and intent ID 1.
	 */
	private static void generateNotification(Context context, String message) {
		generateNotification(context,message,"");

	}

}
