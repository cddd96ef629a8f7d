package net.pelroto.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.time.Duration;

import net.evtavio.chuanggu.R;
import net.pelroto.AppTest;
import net.pelroto.activity.CKAllNewsActivity;
import net.pelroto.util.AppData;

import org.junit.Test;

/** The pull-down list and the ad pager that the list and hub screens rest on. */
public class WidgetTest extends AppTest {

	private static void drag(View v, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, toY, 0));
	}

	private static void layout(View v) {
		v.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 300, 400);
	}

	@Test
	public void pullDownRefreshesAtTheTopAndTheLastRowAsksForMoreOncePerLoad() {
		PullDownView pull = new PullDownView(AppData.glob, null);
		final int[] calls = new int[2];
		pull.setOnPullDownListener(new PullDownView.OnPullDownListener() {
			public void onRefresh() {
				calls[0]++;
			}

			public void onMore() {
				calls[1]++;
			}
		});
		ListView list = pull.getListView();
		String[] rows = new String[40];
		java.util.Arrays.fill(rows, "row");
		list.setAdapter(new ArrayAdapter<String>(AppData.glob, android.R.layout.simple_list_item_1, rows));
		layout(pull);

		drag(pull, 10, 30);
		assertEquals(0, calls[0]);
		drag(pull, 10, 200);
		drag(pull, 10, 200);
		assertEquals(1, calls[0]);
		pull.notifyDidRefresh();
		drag(pull, 10, 200);
		assertEquals(2, calls[0]);
		pull.notifyDidLoad();

		pull.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(0, calls[1]);
		list.setSelection(39);
		layout(pull);
		pull.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		pull.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(1, calls[1]);
		pull.notifyDidMore();
		pull.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(2, calls[1]);
	}

	@Test
	public void adPagerMovesEveryFewSecondsAndWrapsToTheFirst() {
		CKAllNewsActivity hub = start(CKAllNewsActivity.class);
		AutoScrollViewPager pager = (AutoScrollViewPager) hub.findViewById(R.id.advertiPages);
		waitFor(() -> pager.getAdapter() != null);
		assertEquals(0, pager.getCurrentItem());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(1, pager.getCurrentItem());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(0, pager.getCurrentItem());
	}
}
