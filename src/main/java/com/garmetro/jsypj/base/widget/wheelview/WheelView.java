/*
 * Draws a vertical wheel of adapter items and lets the user drag it. setCurrentItem keeps the
 * selected index in range, either by wrapping in cyclic mode or by clamping. Touch moves build up
 * a pixel offset that shifts the drawn rows; each time it passes half a row it is traded for a
 * one-step change of the current item. onDraw paints the selected row between two lines, with
 * neighbours above and below moved by the same offset. Registered listeners are told when a drag
 * starts and ends.
 */
package com.garmetro.jsypj.base.widget.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件：画出当前项和上下各两项，拖动时滚动，松开后停在最近的一项
 */
public class WheelView extends View {

	private static final int VISIBLE_ITEMS = 5;

	private WheelAdapter adapter;
	private String label;
	private boolean cyclic;
	private int currentItem;
	private float offset;
	private float lastY;
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint();
	/**
	 * Height of one row in pixels, from 30 dp; measuring, drawing and drag steps all use it.
	 */
	private final int itemHeight;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics());
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics()));
		textPaint.setTextAlign(Paint.Align.CENTER);
		linePaint.setColor(0xFFF5A105);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// Re-applies the stored index so it is wrapped or clamped to the new adapter's item count.
		setCurrentItem(currentItem);
	}

	public void setLabel(String label) {
		this.label = label;
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		int count = adapter == null ? 0 : adapter.getItemsCount();
		if (count > 0) {
			// Example with 12 items: cyclic turns -1 into ((-1 % 12) + 12) % 12 = 11; non-cyclic
			// turns 15 into 11 and -1 into 0. With no adapter or no items the index is stored
			// unchanged.
			index = cyclic ? ((index % count) + count) % count : Math.max(0, Math.min(index, count - 1));
		}
		currentItem = index;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		float center = getHeight() / 2f;
		// The two lines sit half a row above and below the centre and frame the selected row.
		canvas.drawLine(0, center - itemHeight / 2f, getWidth(), center - itemHeight / 2f, linePaint);
		canvas.drawLine(0, center + itemHeight / 2f, getWidth(), center + itemHeight / 2f, linePaint);
		int count = adapter.getItemsCount();
		// Runs i from -3 to 3, one row past each visible edge, so a row sliding in under the drag
		// offset is already drawn.
		for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
			int index = currentItem + i;
			if (cyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			String text = adapter.getItem(index);
			if (i == 0 && label != null) {
				text += label;
			}
			textPaint.setColor(i == 0 ? 0xFF333333 : 0xFFAAAAAA);
			// Subtracting half of descent plus ascent centres the glyphs vertically on the row's
			// middle line.
			float y = center + i * itemHeight + offset - (textPaint.descent() + textPaint.ascent()) / 2;
			canvas.drawText(text, getWidth() / 2f, y, textPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			offset = 0;
			for (OnWheelScrollListener l : scrollingListeners) {
				l.onScrollingStarted(this);
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			offset += event.getY() - lastY;
			lastY = event.getY();
			// Example with itemHeight 30: dragging down 20 px gives offset 20 > 15, so the
			// previous item becomes current and offset becomes -10, keeping the text under the
			// finger. At the first item in non-cyclic mode the loop stops and the offset keeps
			// growing.
			while (offset > itemHeight / 2f && (cyclic || currentItem > 0)) {
				offset -= itemHeight;
				setCurrentItem(currentItem - 1);
			}
			// Upward drag, mirrored: it advances to the next item while not at the last one,
			// unless cyclic.
			while (offset < -itemHeight / 2f && (cyclic || currentItem < adapter.getItemsCount() - 1)) {
				offset += itemHeight;
				setCurrentItem(currentItem + 1);
			}
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Dropping the offset snaps the wheel to the current item; the index itself already
			// changed during the moves.
			offset = 0;
			invalidate();
			for (OnWheelScrollListener l : scrollingListeners) {
				l.onScrollingFinished(this);
			}
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}
}
