package com.alteto.blueline;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.alteto.blueline.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import backend.BackendState;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Starts the backend stand-in for each test and points the app at it, as the start does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected BackendServer server;

	@Before
	public void startBackend() {
		server = new BackendServer();
		System.setProperty("blueline.server", server.start(0));
	}

	@After
	public void stopBackend() {
		server.stop();
	}

	/** Points the app at a port where no server listens (port 1), so that each request gets no answer. */
	protected static void noServer() {
		System.setProperty("blueline.server", "http://127.0.0.1:1");
	}

	protected Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper, letting the app's worker threads go on, until the condition holds. */
	protected void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Waits without running the main looper, for screens whose worker thread changes a shown list
	 * (a layout pass in between would see the change before the screen closes).
	 */
	protected void waitOffLooper(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Waits for the activity to start another one and returns that intent. */
	protected Intent nextStarted(Activity a) {
		Intent[] next = new Intent[1];
		waitFor("an activity started by " + a.getClass().getSimpleName(),
				() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		return next[0];
	}

	protected <T extends Activity> T start(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	protected void waitForToast(String text) {
		waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** A signed-in session for the seeded patient on this mobile (+91), stored as the app stores it. */
	protected String signIn(String mobile) {
		BackendState.Session session = server.state().newSignIn("91", mobile);
		session.verified = true;
		session.hodoId = server.state().patientsByMobile("91", mobile).get(0).hodoId();
		Utils.setSharedPreferences(app(), "AuthenticationKey", session.key);
		Utils.setSharedPreferences(app(), "HODO_ID", session.hodoId);
		return session.key;
	}

	/** Pulls the list down by half the screen width and lets go, as a finger does. */
	protected static void pull(ListView list) {
		long t = SystemClock.uptimeMillis();
		float x = 50, y = 20, dy = list.getResources().getDisplayMetrics().widthPixels;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 4; i++)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, y + 40 + dy * i / 4, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y + 40 + dy, 0));
	}

	/** The visible texts under a view, one a line. */
	protected static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}
}
