package net.pelroto.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/** A ViewPager that moves to the next page every few seconds, back to the first after the last. */
public class AutoScrollViewPager extends ViewPager {
	private static final long INTERVAL = 4000;
	private boolean scrolling;

	/**
	 * Reposts itself on every run, so the chain lasts until onDetachedFromWindow removes it. With
	 * no adapter or no pages, it only reschedules.
	 */
	private final Runnable next = new Runnable() {
		@Override
		public void run() {
			int count = getAdapter() == null ? 0 : getAdapter().getCount();
			if (count > 0) {
				// Wraps after the last page: with 3 pages, page 2 goes to (2 + 1) % 3 = 0.
				setCurrentItem((getCurrentItem() + 1) % count, true);
			}
			postDelayed(this, INTERVAL);
		}
	};

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void startAutoScroll() {
		// The flag keeps repeated calls from starting a second chain.
		if (!scrolling) {
			scrolling = true;
			postDelayed(next, INTERVAL);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(next);
		scrolling = false;
		super.onDetachedFromWindow();
	}
}
