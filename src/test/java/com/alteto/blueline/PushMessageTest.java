/*
 * Feeds push messages to the app through its GCM receiver and intent service under Robolectric. It
 * then reads the posted notification's title, text and tap intent to see which screen each
 * IntentID opens. The access-request tests sign in so the signed-in check stores the providers
 * asking for access, then open the access screen from a push with IntentID 2. There they answer a
 * row with yes or no and its confirm, and check the 10007 request and reply, the stored list and
 * the backend's provider link.
 */
package com.alteto.blueline;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alteto.blueline.utils.Utils;
import com.google.android.gcm.GCMBroadcastReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push messages and the provider access screen they can open. */
public class PushMessageTest extends AppTestBase {

	/** A GCM message as the GCM receiver gets it, run through GCMIntentService; returns the notification posted. */
	private Notification push(String content, String moreDetails) {
		// The receiver takes the message text from content and the optional details from
		// more_details, a JSON object with Title and IntentID.
		Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE");
		gcm.putExtra("content", content);
		if (moreDetails != null) {
			gcm.putExtra("more_details", moreDetails);
		}
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// Cleared first, so that one notification in the manager means this message's
		// notification.
		nm.cancelAll();
		// getNextStartedService removes the intent it returns, so the empty loop drains the queue
		// until it returns null.
		while (shadowOf((Application) app()).getNextStartedService() != null) {
			// services started before (the GCM registration of the start) are not this message's
		}
		// The receiver only starts the intent service; the service's work runs when it is built
		// and given a start command below.
		new GCMBroadcastReceiver().onReceive(app(), gcm);
		Intent service = shadowOf((Application) app()).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(GCMIntentService.class, service).create().startCommand(0, 1);
		waitFor("notification", () -> shadowOf(nm).size() == 1);
		return shadowOf(nm).getNotification(0);
	}

	private static String title(Notification n) {
		// String.valueOf turns a missing title into the text null, which fails the comparison
		// instead of throwing.
		return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
	}

	/** The intent that tapping the notification starts. */
	private static Intent tap(Notification n) {
		return shadowOf(n.contentIntent).getSavedIntent();
	}

	@Test
	public void aPushMessageShowsItsTitleAndOpensTheScreenOfItsIntentId() {
		// IntentID 1 leads to the main screen, marked with source notification.
		Notification n = push("Your lab report is ready", "{\"Title\":\"Lab report\",\"IntentID\":\"1\"}");
		assertEquals("Lab report", title(n));
		assertEquals("Your lab report is ready", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
		Intent open = tap(n);
		assertEquals(MainAppActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("notification", open.getStringExtra("source"));
		// Starting it checks that the main screen accepts that intent without error.
		start(MainAppActivity.class, open);
	}

	@Test
	public void withoutDetailsTheTitleIsTheAppNameAndAnUnknownIntentIdOpensTheMainScreen() {
		// With no details at all, the app's own name becomes the title.
		Notification n = push("Hello", null);
		assertEquals(app().getString(R.string.app_name), title(n));
		assertEquals(MainAppActivity.class.getName(), tap(n).getComponent().getClassName());

		// IntentID 9 is not one the app maps to a screen, so the main screen opens.
		n = push("Hello again", "{\"Title\":\"News\",\"IntentID\":\"9\"}");
		assertEquals("News", title(n));
		assertEquals(MainAppActivity.class.getName(), tap(n).getComponent().getClassName());
	}

	/** Signs in Asha and runs the signed-in check, which stores the providers asking for access. */
	private String signInAndCheck() {
		String key = signIn("9800000001");
		start(SplashScreen.class, null);
		// The test waits for the list the signed-in check stores, which appears only after the
		// splash has started.
		waitFor("Instal_Base_Providers", () -> Utils.getSharedPeference(app(), "Instal_Base_Providers") != null);
		return key;
	}

	private SetBaseProviderOrAccessPopup openAccessFromPush() {
		Intent open = tap(push("Riverside asks for access", "{\"Title\":\"Access request\",\"IntentID\":\"2\"}"));
		assertEquals(SetBaseProviderOrAccessPopup.class.getName(), open.getComponent().getClassName());
		return start(SetBaseProviderOrAccessPopup.class, open);
	}

	/** Clicks a row's button and confirms. */
	private static void answer(SetBaseProviderOrAccessPopup popup, int row, int button) {
		ListView list = popup.base_provider_list;
		// getView builds a fresh row view from the adapter, so clicking its button runs the row's
		// own click handler.
		View v = list.getAdapter().getView(row, null, list);
		v.findViewById(button).performClick();
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// the dialog hands its click to the main looper, which then starts the worker thread
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aPushWithIntentId2OpensTheAccessScreenWhereGrantingSends10007() {
		String key = signInAndCheck();
		SetBaseProviderOrAccessPopup popup = openAccessFromPush();
		ListView list = popup.base_provider_list;
		// Only Riverside asks for access in the backend state used here.
		assertEquals(1, list.getAdapter().getCount());
		TextView name = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.doctor_name);
		assertEquals("Riverside Multispeciality Hospital", name.getText().toString());

		answer(popup, 0, R.id.button_yes);
		waitOffLooper("10007", () -> server.exchanges("10007").size() == 1);
		// Granting sends Status='2' in the 10007 request.
		assertTrue(server.exchanges("10007").get(0).request.contains("Status='2'"));
		// The answered provider is removed from the stored list, which ends as an empty JSON
		// array.
		waitFor("the provider leaves the list", () -> "[]".equals(Utils.getSharedPeference(app(), "Instal_Base_Providers")));
		waitFor("finish", popup::isFinishing);
		String hodoId = server.state().session(key).hodoId;
		// After the grant, the backend's link between this user and the provider has
		// AIR_Instal_Flag 0.
		assertEquals("0", server.state().link(hodoId, "1009999998800021").get("AIR_Instal_Flag"));
	}

	@Test
	public void aDeclinedProviderIsUnlinkedAndAnAnswerTheBackendRefusesKeepsTheList() {
		String key = signInAndCheck();
		String asked = Utils.getSharedPeference(app(), "Instal_Base_Providers");
		SetBaseProviderOrAccessPopup popup = openAccessFromPush();
		answer(popup, 0, R.id.button_no);
		waitOffLooper("10007", () -> server.exchanges("10007").size() == 1);
		// FunctionStatus 1 in the reply is the backend accepting the decline.
		assertTrue(server.exchanges("10007").get(0).response.contains("FunctionStatus=\"1\""));
		waitFor("finish", popup::isFinishing);
		// The decline removes the link altogether.
		assertEquals(null, server.state().link(server.state().session(key).hodoId, "1009999998800021"));

		// a screen still showing the request (stored before the decline) can no longer answer it
		Utils.setSharedPreferences(app(), "Instal_Base_Providers", asked);
		// Started with no intent, the screen shows the list stored in preferences.
		popup = start(SetBaseProviderOrAccessPopup.class, null);
		answer(popup, 0, R.id.button_yes);
		waitFor("10007 refused", () -> server.exchanges("10007").size() == 2);
		// FunctionStatus 0 is the refusal; the screen then keeps both the list and itself.
		assertTrue(server.exchanges("10007").get(1).response.contains("FunctionStatus=\"0\""));
		assertEquals(asked, Utils.getSharedPeference(app(), "Instal_Base_Providers"));
		assertFalse(popup.isFinishing());

		// an answer that gets no reply ends its spinner and keeps the list
		noServer();
		answer(popup, 0, R.id.button_yes);
		// The spinner is the latest dialog once the worker starts.
		waitFor("the spinner to end", () -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(asked, Utils.getSharedPeference(app(), "Instal_Base_Providers"));
	}
}
