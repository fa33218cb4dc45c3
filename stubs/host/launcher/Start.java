package launcher;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import android.os.Looper;

import java.time.Duration;

import backend.BackendServer;

import com.alteto.blueline.SplashScreen;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start, a stand-in for the Android device that would host the app: it starts the backend
 * stand-in on 127.0.0.1, points the app at it (system property blueline.server), launches
 * SplashScreen under Robolectric, lets the splash time pass, and prints what each screen it
 * reaches shows. It does the host's part and no more.
 * Run: mvn -q test-compile exec:exec [-Dport=8765]
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	public static void main(String[] args) {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
		BackendServer server = new BackendServer();
		String url = server.start(port);
		System.setProperty("blueline.server", url);
		System.out.println("backend stand-in at " + url);
		try {
			for (Failure f : new JUnitCore().run(Start.class).getFailures()) {
				System.out.println("FAILED: " + f.getTrace());
			}
		} finally {
			server.stop();
		}
		System.exit(0);
	}

	@Test
	public void launch() throws Exception {
		Activity screen = Robolectric.buildActivity(SplashScreen.class).setup().get();
		show(screen);
		for (int i = 0; i < 10; i++) {
			Intent next = null;
			for (int w = 0; w < 100 && next == null; w++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				Thread.sleep(20);
				next = shadowOf(screen).getNextStartedActivity();
			}
			if (next == null) {
				break;
			}
			Class<? extends Activity> c = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			screen = Robolectric.buildActivity(c, next).setup().get();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			show(screen);
		}
	}

	static void show(Activity a) {
		System.out.println("== " + a.getClass().getSimpleName() + ": " + a.getTitle());
		texts(a.getWindow().getDecorView(), "  ");
	}

	static void texts(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			String text = t.getText().length() > 0 ? t.getText().toString() : t.getHint() != null ? "[" + t.getHint() + "]" : "";
			if (text.length() > 0) {
				System.out.println(indent + text);
			}
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), indent);
			}
		}
	}
}
