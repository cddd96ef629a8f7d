package net.pelroto;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import net.pelroto.activity.MainActivity;
import net.pelroto.activity.WelcomeActivity;
import net.pelroto.util.AppData;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The app in its host: Robolectric launches WelcomeActivity against the stub server (a returning
 * user with stored credentials, so the splash logs in again) and goes on to MainActivity, whose
 * screen is printed. Run it with: mvn test -Dtest=AppHost
 */
public class AppHost extends AppTest {
	@Test
	public void run() {
		// Seeds what the splash reads: the welcome already seen and stored credentials, so it logs
		// in again instead of stopping.
		AppData.glob.getSharedPreferences("jiulogin", 0).edit().putString("welcome", "1")
				.putString("username", "MTC0EOEwMlvuILA=").putString("password", "MTIzNDU2")
				.putString("uname", "13800138000").commit();
		Activity welcome = start(WelcomeActivity.class);
		System.out.println("WelcomeActivity: splash shown, stub server at " + stub.port());
		// Moves the main looper's clock two seconds so that work the splash posted with a delay
		// can run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertNotNull(next);
		// Built from the splash's own intent, so MainActivity gets the same extras.
		Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		waitFor(() -> welcome.isFinishing());
		System.out.println("MainActivity, logged in as uid " + AppData.glob.getUid() + ":");
		print(main.getWindow().getDecorView(), "  ");
	}

	/**
	 * Prints visible TextViews, Buttons and EditTexts included, depth first. A hidden group hides
	 * its whole subtree. The indent never grows.
	 */
	private static void print(View v, String indent) {
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
			System.out.println(indent + v.getClass().getSimpleName() + " \"" + ((TextView) v).getText() + "\"");
		}
		if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i), indent);
			}
		}
	}
}
