/*
 * Shows five adapter items around currentItem and rebuilds all child views whenever the adapter,
 * its data or the current item changes. setCurrentItem is the only place the index changes: it
 * clamps the index, tells the listeners the old and new index, then rebuilds. Drags become whole
 * item steps and taps become row offsets, both applied through setCurrentItem.
 */
package com.fenronor.view.DataPicker;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.fenronor.view.DataPicker.adapter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A column of items with the current one in the middle. Dragging moves one item per item height;
 * tapping an item above or below the middle makes it current.
 */
public class WheelView extends LinearLayout {

	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	private final int visibleItems = 5;
	private float lastY;
	private boolean scrolling;

	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			rebuildItems();
		}
	};

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		if (viewAdapter != null) {
			viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		viewAdapter = adapter;
		adapter.registerDataSetObserver(dataObserver);
		// The current index is kept as it was, so it may lie past the end of a smaller new adapter
		// until setCurrentItem clamps it; those rows show as empty items.
		rebuildItems();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** Makes index current, kept within the adapter's items, and tells the changing listeners. */
	public void setCurrentItem(int index) {
		int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
		// With 12 items, index 15 gives 11; with no items the result is 0.
		int item = Math.max(0, Math.min(index, count - 1));
		if (item != currentItem) {
			int old = currentItem;
			currentItem = item;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, item);
			}
		}
		rebuildItems();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private void rebuildItems() {
		removeAllViews();
		if (viewAdapter == null) {
			return;
		}
		for (int row = 0; row < visibleItems; row++) {
			// Rows sit two above and two below the current item. Current 0 asks for indices -2 to
			// 2, and the two before the start become empty items.
			int index = currentItem + row - visibleItems / 2;
			View item = index >= 0 && index < viewAdapter.getItemsCount() ? viewAdapter.getItem(index, null, this)
					: viewAdapter.getEmptyItem(null, this);
			item.setAlpha(index == currentItem ? 1f : 0.4f);
			addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Returning true keeps every touch for the wheel, so item views never receive their own.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// One fifth of the height, at least 1 so that a view not yet laid out never divides by
		// zero.
		float itemHeight = Math.max(1f, (float) getHeight() / visibleItems);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			scrolling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Only whole steps count: an item height of 40 and a 90 px drag down give 2. lastY
			// then advances by 80, so the remaining 10 px count toward the next step. Dragging
			// down moves to earlier items.
			int steps = (int) ((event.getY() - lastY) / itemHeight);
			if (steps != 0) {
				scrolling = true;
				lastY += steps * itemHeight;
				setCurrentItem(currentItem - steps);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!scrolling) {
				int index = currentItem + (int) (event.getY() / itemHeight) - visibleItems / 2;
				if (viewAdapter != null && index >= 0 && index < viewAdapter.getItemsCount()) {
					setCurrentItem(index);
				}
			}
			break;
		default:
			break;
		}
		return true;
	}
}
