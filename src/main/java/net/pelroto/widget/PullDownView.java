/*
 * Wraps a ListView between two hidden progress bars and turns gestures into load requests. A
 * release far enough below the touch-down point while the list is at its top calls onRefresh, and
 * the list coming to rest on its last row calls onMore. One loading flag covers both, so no second
 * request starts until the owner calls a notify method, which clears the flag and hides both bars.
 */
package net.pelroto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

/**
 * A vertical layout holding a ListView: pulling down at the top asks for a refresh, reaching the
 * last row asks for more; a small progress bar shows until the owner says the load is done.
 */
public class PullDownView extends LinearLayout implements AbsListView.OnScrollListener {
	public interface OnPullDownListener {
		void onRefresh();

		void onMore();
	}

	/**
	 * Compared with raw touch Y values in pixels: down at 100 and up at 170 gives 70 and
	 * refreshes, while up at 160 gives exactly 60 and does not.
	 */
	private static final int PULL_DISTANCE = 60;
	private final ProgressBar header;
	private final ProgressBar footer;
	private final ListView listView;
	private OnPullDownListener listener;
	private boolean loading;
	private float downY;

	public PullDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		header = new ProgressBar(context);
		header.setVisibility(View.GONE);
		addView(header, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		listView = new ListView(context);
		listView.setOnScrollListener(this);
		// Height 0 with weight 1 gives the list whatever height the two bars leave.
		addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		footer = new ProgressBar(context);
		footer.setVisibility(View.GONE);
		addView(footer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public ListView getListView() {
		return listView;
	}

	public void setOnPullDownListener(OnPullDownListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			// An empty list counts as at the top; otherwise the first row must be visible and not
			// scrolled above the list's edge.
			boolean atTop = listView.getChildCount() == 0
					|| (listView.getFirstVisiblePosition() == 0 && listView.getChildAt(0).getTop() >= 0);
			if (atTop && ev.getY() - downY > PULL_DISTANCE && startLoading(header)) {
				listener.onRefresh();
			}
			break;
		}
		// The event is always passed on, so the list still scrolls and receives clicks.
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onScroll(AbsListView view, int first, int visible, int total) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The count check stops an empty list, whose last visible position can be -1, the same as
		// count minus one, from asking for more.
		if (scrollState == SCROLL_STATE_IDLE && view.getCount() > 0
				&& view.getLastVisiblePosition() == view.getCount() - 1 && startLoading(footer)) {
			listener.onMore();
		}
	}

	private boolean startLoading(View bar) {
		// Refusing when no listener is set lets both callers use the listener without a null
		// check.
		if (loading || listener == null) {
			return false;
		}
		loading = true;
		bar.setVisibility(View.VISIBLE);
		return true;
	}

	private void endLoading() {
		loading = false;
		header.setVisibility(View.GONE);
		footer.setVisibility(View.GONE);
	}

	/**
	 * All three notify methods do the same thing, so any of them ends whichever load is running.
	 */
	public void notifyDidLoad() {
		endLoading();
	}

	public void notifyDidRefresh() {
		endLoading();
	}

	public void notifyDidMore() {
		endLoading();
	}
}
