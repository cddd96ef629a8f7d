package net.pelroto.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import net.evtavio.chuanggu.R;
import net.pelroto.AppTest;

import org.junit.Test;

public class StartTest extends AppTest {

	private static void flingLeft(View v) {
		long t = SystemClock.uptimeMillis();
		float[] xs = { 300, 250, 150, 50 };
		for (int i = 0; i < xs.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, xs[i], 200, 0));
		}
	}

	@Test
	public void firstLaunchShowsTheGuideAndItsLastFlingOpensMain() {
		WelcomeActivity welcome = start(WelcomeActivity.class);
		View pages = welcome.findViewById(R.id.ScrollLayout);
		LinearLayout dots = (LinearLayout) welcome.findViewById(R.id.llayout);
		assertEquals(3, dots.getChildCount());
		assertFalse(dots.getChildAt(0).isEnabled());
		flingLeft(pages);
		flingLeft(pages);
		assertFalse(dots.getChildAt(2).isEnabled());
		assertTrue(dots.getChildAt(0).isEnabled());
		assertEquals(null, nextStarted(welcome));
		flingLeft(pages);
		Intent main = nextStarted(welcome);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("1", welcome.getSharedPreferences("jiulogin", 0).getString("welcome", "0"));
	}
}
