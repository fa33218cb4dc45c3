/*
 * Walks the sign-in flow against the test backend. The splash starts the main screen, which asks
 * for a mobile number and sends 10001; the verify screen takes the code, typed or read from an
 * SMS, and sends 10002; and the user selection screen leads home. Other tests start from a
 * signed-in state and check the signed-in check (10004) and what it stores, signing out on a
 * revoked key, the install referrer, and the push registration id (10005). requestCode keeps the
 * verify screen's controller in a field so a test can drive its lifecycle.
 */
package com.alteto.blueline;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.alteto.blueline.utils.Utils;
import com.google.android.gcm.GCMRegistrar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Launch, request a code, verify it, the signed-in check, install referrer, push registration. */
public class SignInTest extends AppTestBase {

	private MainAppActivity launch() {
		SplashScreen splash = start(SplashScreen.class, null);
		Intent main = nextStarted(splash);
		// With no one signed in, the splash must go on to the main screen, which holds the sign-in
		// form.
		assertEquals(MainAppActivity.class.getName(), main.getComponent().getClassName());
		return start(MainAppActivity.class, main);
	}

	private SignInVerifyActivity requestCode(String mobile) {
		MainAppActivity main = launch();
		((EditText) main.findViewById(R.id.countryCode)).setText("91");
		((EditText) main.findViewById(R.id.mobileNo)).setText(mobile);
		main.findViewById(R.id.footer1).performClick();
		Intent verify = nextStarted(main);
		assertEquals(SignInVerifyActivity.class.getName(), verify.getComponent().getClassName());
		// Built through a controller and kept in verifyScreen, so a test can later pause and
		// destroy it.
		verifyScreen = Robolectric.buildActivity(SignInVerifyActivity.class, verify).setup();
		return verifyScreen.get();
	}

	private ActivityController<SignInVerifyActivity> verifyScreen;

	@Test
	public void firstLaunchCreatesTheDatabaseAndShowsSignInWithTheDrawer() {
		MainAppActivity main = launch();
		// DBCreated set to 1 marks the database as made, and the file must exist under the app's
		// db_name.
		assertEquals("1", Utils.getSharedPeference(app(), "DBCreated"));
		assertTrue(app().getDatabasePath(app().getString(R.string.db_name)).exists());
		assertNotNull("sign-in screen", main.findViewById(R.id.mobileNo));
		ListView drawer = (ListView) main.findViewById(R.id.list_slidermenu);
		// The drawer has one row for each entry of nav_drawer_items.
		assertEquals(main.getResources().getStringArray(R.array.nav_drawer_items).length, drawer.getAdapter().getCount());
	}

	@Test
	public void aMobileNumberRequestsACodeAndAnEmptyOneIsRefused() throws InterruptedException {
		MainAppActivity main = launch();
		((EditText) main.findViewById(R.id.countryCode)).setText("91");
		// A country code with no number is refused with a toast before any request is sent.
		main.findViewById(R.id.footer1).performClick();
		waitForToast("Please enter Mobile No.");
		// a request that gets no answer shows its error once
		String backend = System.getProperty("blueline.server");
		noServer();
		((EditText) main.findViewById(R.id.mobileNo)).setText("9800000002");
		main.findViewById(R.id.footer1).performClick();
		waitForToast(main.getString(R.string.error_internet));
		// A short wait and an idle give a second error toast, if there were one, time to show. The
		// count of 2 is the empty-number toast plus this one.
		Thread.sleep(300);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(2, ShadowToast.shownToastCount());
		System.setProperty("blueline.server", backend);

		SignInVerifyActivity verify = requestCode("9800000002");
		assertEquals(1, server.exchanges("10001").size());
		assertNotNull(server.currentOtp("9800000002"));
		// The temporary key stored on the device names the backend's pending sign-in for this
		// number.
		assertEquals(server.state().signIn(Utils.getSharedPeference(app(), "TempAuthenticationKey")).mobile, "9800000002");
		assertTrue(BackendServer.class.getName(), verify.getIntent().hasExtra("AuthenticationKey"));
	}

	@Test
	public void aTypedCodeSignsInAndAWrongOneFails() {
		SignInVerifyActivity verify = requestCode("9800000002");
		EditText code = (EditText) verify.findViewById(R.id.re_otp);
		// A code sure to be wrong: 1111 if the real one is 0000, else 0000.
		code.setText("0000".equals(server.currentOtp("9800000002")) ? "1111" : "0000");
		verify.findViewById(R.id.footer1).performClick();
		waitForToast("Verification failed");

		code.setText(server.currentOtp("9800000002"));
		verify.findViewById(R.id.footer1).performClick();
		Intent select = nextStarted(verify);
		// the finished code screen goes, and its resend timer with it
		verifyScreen.pause().stop().destroy();
		// Sixty seconds is when the resend area shows on a live screen, as the SMS test shows; if
		// it stays hidden, the timer went with the screen.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals(View.GONE, verify.findViewById(R.id.resend_area).getVisibility());
		assertEquals(SignInSelectUserActivity.class.getName(), select.getComponent().getClassName());
		SignInSelectUserActivity users = start(SignInSelectUserActivity.class, select);
		// The selection screen goes on to the main screen by itself here.
		Intent home = nextStarted(users);
		assertEquals(MainAppActivity.class.getName(), home.getComponent().getClassName());
		String key = Utils.getSharedPeference(app(), "AuthenticationKey");
		assertEquals(server.state().session(key).hodoId, Utils.getSharedPeference(app(), "HODO_ID"));
		assertEquals("Joseph Mathew", Utils.getSharedPeference(app(), "HL_Name"));
		assertEquals(1, server.exchanges("10004").size());
	}

	@Test
	public void theCodeFromAnSmsVerifiesAndResendWorksAfterItsDelay() {
		SignInVerifyActivity verify = requestCode("9800000001");
		View resendArea = verify.findViewById(R.id.resend_area);
		assertEquals(View.GONE, resendArea.getVisibility());
		// The resend area appears only after sixty seconds of the main looper.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals(View.VISIBLE, resendArea.getVisibility());
		verify.findViewById(R.id.resend_button).performClick();
		waitFor("10011", () -> server.exchanges("10011").size() == 1);

		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
		// The PDU carries the last SMS the backend sent to this number, which holds the code.
		sms.putExtra("pdus", new Object[] { deliverPdu(server.state().lastSms("9800000001")) });
		String code = server.currentOtp("9800000001");
		new MySMSReceiver().onReceive(app(), sms);
		// The receiver's log must not contain the code it read.
		assertTrue(ShadowLog.getLogsForTag("SmsReceiver").stream().noneMatch(log -> log.msg.contains(code)));
		Intent select = nextStarted(verify);
		assertEquals(SignInSelectUserActivity.class.getName(), select.getComponent().getClassName());
		assertEquals(1, server.exchanges("10002").size());

		// the two profiles on this number, listed once even after the user leaves and comes back
		ActivityController<SignInSelectUserActivity> users = Robolectric.buildActivity(SignInSelectUserActivity.class, select).setup();
		// Leaving and coming back runs the start steps again; the layout must still hold two rows,
		// not a second copy of each.
		users.pause().stop().restart().start().resume();
		assertEquals(2, ((ViewGroup) users.get().findViewById(R.id.multiuser_layout)).getChildCount());
	}

	@Test
	public void theSignedInCheckStoresSettingsAndAnUnknownKeySignsOut() {
		String key = signIn("9800000001");
		launch();
		waitFor("10004", () -> server.exchanges("10004").size() == 1);
		// Base_Provider counts as stored once it is neither missing nor 0.
		waitFor("base provider", () -> !"0".equals(Utils.getSharedPeference(app(), "Base_Provider")) && Utils.getSharedPeference(app(), "Base_Provider") != null);

		server.state().revoke(key);
		SplashScreen splash = start(SplashScreen.class, null);
		// An unknown key signs out by clearing AuthenticationKey to an empty string.
		waitFor("sign out", () -> "".equals(Utils.getSharedPeference(app(), "AuthenticationKey")));
		Intent out = nextStarted(splash);
		// The splash passes the backend's expiry message on to the main screen, which shows it as
		// a toast.
		assertEquals(BackendServer.SESSION_EXPIRED, out.getStringExtra("flash_msg"));
		start(MainAppActivity.class, out);
		waitForToast(BackendServer.SESSION_EXPIRED);
	}

	@Test
	public void anInstallReferrerIsStoredAndSent() {
		signIn("9800000002");
		start(SplashScreen.class, null);
		Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER");
		referrer.putExtra("referrer", "utm_source=clinic7");
		// The referrer is stored at once and sent later with a 10004 request.
		new InstallReceiver().onReceive(app(), referrer);
		assertEquals("utm_source=clinic7", Utils.getSharedPeference(app(), "INSTALLED_FROM"));
		waitFor("Install_Ref sent", () -> server.exchanges("10004").stream().anyMatch(e -> e.request.contains("utm_source=clinic7")));
	}

	@Test
	public void thePushRegistrationIdReachesTheBackend() {
		String key = signIn("9800000002");
		start(SplashScreen.class, null);
		start(SplashScreen.class, null);
		String regId = GCMRegistrar.getRegistrationId(app());
		// Registration stores a non-empty id on the device; the backend must then hold it among
		// this user's ids.
		assertTrue(regId.length() > 0);
		String hodoId = server.state().session(key).hodoId;
		waitFor("10005", () -> server.state().gcmIds(hodoId).contains(regId));
	}

	/** An SMS-DELIVER PDU (3GPP 23.040) whose text is UCS-2, as a phone receives it. */
	private static byte[] deliverPdu(String text) {
		// Fields in order: no service-centre address, the first octet, the sender's address length
		// in digits and its type, the sender's digits two to a byte, the protocol identifier, the
		// data coding for UCS-2, a seven-byte timestamp, then the user data length and the text.
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		byte[] sender = { 0x19, 0x28, 0x37, 0x46, 0x55 };
		pdu.write(0x00);
		pdu.write(0x04);
		// Ten digits fill the five sender bytes, two digits to a byte.
		pdu.write(10);
		pdu.write(0x91);
		pdu.write(sender, 0, sender.length);
		pdu.write(0x00);
		pdu.write(0x08);
		byte[] time = { 0x62, 0x21, 0x71, 0x11, 0x00, 0x00, 0x00 };
		pdu.write(time, 0, time.length);
		// UCS-2 takes two bytes per character and the user data holds at most 140 bytes, so the
		// text is cut to 70 characters; a six-character code gives a length byte of 12.
		byte[] body = text.substring(0, Math.min(70, text.length())).getBytes(StandardCharsets.UTF_16BE);
		pdu.write(body.length);
		pdu.write(body, 0, body.length);
		return pdu.toByteArray();
	}
}
