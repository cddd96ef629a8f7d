package net.pelroto;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import net.pelroto.stub.StubServer;
import net.pelroto.util.AppData;
import net.pelroto.util.GetRealURL;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Runs the app in Robolectric against a fresh stub server, started in this JVM on a free port. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * Static so that static helpers and lambdas can reach it; it is replaced before each test.
	 */
	protected static StubServer stub;

	@Before
	public void startStub() throws Exception {
		// Port 0 lets the server take any free port. BASE then points the app at this fresh stub.
		stub = new StubServer(0);
		GetRealURL.BASE = "http://127.0.0.1:" + stub.port() + "/";
	}

	/** Each worker thread that a screen started ends after its request: none stays in a looper. */
	@After
	public void stopStub() {
		try {
			// Login's thread keeps its looper while its toasts show: the clock moves past that.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
			// Waits until no thread loops for the app, so no worker carries over into the next
			// test or talks to a stopped server.
			waitFor(() -> Thread.getAllStackTraces().values().stream().noneMatch(AppTest::loopsForTheApp));
		} finally {
			// Stopped even when the wait fails, so the port is always freed.
			stub.stop();
		}
	}

	private static boolean loopsForTheApp(StackTraceElement[] stack) {
		// A thread loops for the app when Looper.loop is called straight from a net.* frame;
		// stack[i + 1] is that caller.
		for (int i = 0; i + 1 < stack.length; i++) {
			if (stack[i].getClassName().equals("android.os.Looper") && stack[i].getMethodName().equals("loop")
					&& stack[i + 1].getClassName().startsWith("net.")) {
				return true;
			}
		}
		return false;
	}

	/** Idles the main looper until the condition holds, for ten seconds at most. */
	protected static void waitFor(BooleanSupplier condition) {
		// 200 rounds with 50 ms sleeps give the ten seconds. Worker threads run in real time while
		// the main looper is idled between sleeps.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("condition not reached");
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	protected static <T extends Activity> T start(Class<T> type) {
		return Robolectric.buildActivity(type).setup().get();
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// Idles so that work the click posted runs before the caller checks anything.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Sets the text directly; no key events are sent.
	 */
	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/** Waits for the toast with this text. */
	protected static void waitForToast(String expected) {
		waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Logs the seeded user with no shop in, as LoginActivity does, and returns the app. */
	protected static AppData loginSeedUser() {
		return loginAs("13800138000");
	}

	/** Logs a seeded user in through LoginActivity (the seeded password is 123456). */
	protected static AppData loginAs(String mobile) {
		AppData app = AppData.glob;
		Activity login = start(net.pelroto.activity.LoginActivity.class);
		type(login, net.evtavio.chuanggu.R.id.user_name_editText, mobile);
		type(login, net.evtavio.chuanggu.R.id.password_editText, "123456");
		click(login, net.evtavio.chuanggu.R.id.loginOn_Button);
		// LoginActivity finishes only on success; a failed login ends in waitFor's ten-second
		// failure.
		waitFor(login::isFinishing);
		return app;
	}
}
