/*
 * A ViewPager that advances itself. next runs on a main-looper handler and posts itself again
 * every interval. startAutoScroll first removes any pending run so repeated starts do not stack,
 * and the loop only ends when stopAutoScroll removes it.
 */
package com.garmetro.jsypj.base.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 自动翻页的 ViewPager：startAutoScroll 后每隔 interval 毫秒翻到下一页，stopAutoScroll 停止
 */
public class AutoScrollViewPager extends ViewPager {

	private long interval = 3000;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable next = new Runnable() {
		@Override
		public void run() {
			// With one page or none it skips the move but keeps rescheduling. The last page wraps
			// to 0: with a count of 3000, page 2999 goes to page 0.
			if (getAdapter() != null && getAdapter().getCount() > 1) {
				setCurrentItem((getCurrentItem() + 1) % getAdapter().getCount(), true);
			}
			handler.postDelayed(this, interval);
		}
	};

	public AutoScrollViewPager(Context context) {
		super(context);
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Read at each reschedule, so a new value takes effect after the already-posted tick.
	 */
	public void setInterval(long interval) {
		this.interval = interval;
	}

	public void startAutoScroll() {
		stopAutoScroll();
		handler.postDelayed(next, interval);
	}

	public void stopAutoScroll() {
		handler.removeCallbacks(next);
	}
}
