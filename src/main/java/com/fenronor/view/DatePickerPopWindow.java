/*
 * Builds a popup of three WheelViews for picking a date. The constructor reads a start date, sizes
 * the year range and sets the wheels. It then hooks the year and month wheels to onChanged, which
 * rebuilds the day wheel for that month's length. Confirm formats the picked indices back into a
 * date string.
 */
package com.fenronor.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenronor.R;
import com.fenronor.view.DataPicker.OnWheelChangedListener;
import com.fenronor.view.DataPicker.WheelView;
import com.fenronor.view.DataPicker.adapter.NumericWheelAdapter;

import java.util.Calendar;

/**
 * Year, month and day wheels. Confirm writes the date as yyyy-MM-dd into the text view it was
 * made for; cancel leaves that view as it is.
 */
public class DatePickerPopWindow extends PopupWindow implements View.OnClickListener, OnWheelChangedListener {

	/** Told on confirm whether the picked date differs from the one that was shown. */
	public interface ClearCallBack {
		void Clear(boolean isClear);
	}

	private static final int YEARS_BEFORE = 30;
	private static final int YEARS_AFTER = 10;

	private final Context context;
	private final TextView target;
	private final String shownDate;
	private final int minYear;
	private final WheelView year, month, day;
	private ClearCallBack clear;

	/**
	 * @param date the current time as yyyyMMddHHmmss: the wheels start on it, and the years run
	 *            30 before it to 10 after it
	 */
	public DatePickerPopWindow(Context context, String date, TextView target) {
		this(context, date, target, null);
	}

	/**
	 * @param shownDate the date the field shows (yyyy-MM-dd): the wheels start on it, and confirm
	 *            tells the ClearCallBack whether the pick differs from it
	 */
	public DatePickerPopWindow(Context context, String date, TextView target, String shownDate) {
		super(context);
		this.context = context;
		this.target = target;
		this.shownDate = shownDate;
		View view = LayoutInflater.from(context).inflate(R.layout.activity_datapicker, null);
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		view.findViewById(R.id.confirm).setOnClickListener(this);
		view.findViewById(R.id.cancel).setOnClickListener(this);

		int thisYear = Integer.parseInt(date.substring(0, 4));
		int y = thisYear, m = Integer.parseInt(date.substring(4, 6)), d = Integer.parseInt(date.substring(6, 8));
		// A shownDate that is not in the yyyy-MM-dd shape is ignored, and the wheels start on date
		// instead.
		if (shownDate != null && shownDate.matches("\\d{4}-\\d{2}-\\d{2}")) {
			y = Integer.parseInt(shownDate.substring(0, 4));
			m = Integer.parseInt(shownDate.substring(5, 7));
			d = Integer.parseInt(shownDate.substring(8, 10));
		}
		// The range is widened to include the start year: a shown year 50 years back becomes the
		// first wheel year instead of the year 30 back.
		minYear = Math.min(y, thisYear - YEARS_BEFORE);
		year = (WheelView) view.findViewById(R.id.year);
		month = (WheelView) view.findViewById(R.id.month);
		day = (WheelView) view.findViewById(R.id.day);
		// Year index i stands for minYear + i.
		year.setViewAdapter(new NumericWheelAdapter(context, minYear, Math.max(y, thisYear + YEARS_AFTER), "%d年"));
		month.setViewAdapter(new NumericWheelAdapter(context, 1, 12, "%02d月"));
		year.setCurrentItem(y - minYear);
		month.setCurrentItem(m - 1);
		// Year and month must be set first because updateDays reads them, and the day wheel gets
		// its adapter only inside updateDays.
		updateDays();
		day.setCurrentItem(d - 1);
		// The listeners are added last, so the start-up setCurrentItem calls don't rebuild the day
		// wheel again.
		year.addChangingListener(this);
		month.addChangingListener(this);
	}

	public void setClear(ClearCallBack clear) {
		this.clear = clear;
	}

	/** A new year or month changes how many days the day wheel holds. */
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		updateDays();
	}

	private void updateDays() {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		// clear drops the time fields, and Calendar months count from 0, which matches the month
		// wheel's index.
		calendar.set(minYear + year.getCurrentItem(), month.getCurrentItem(), 1);
		int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		int current = day.getCurrentItem();
		day.setViewAdapter(new NumericWheelAdapter(context, 1, days, "%02d日"));
		// The day index is kept where it fits: day 31 (index 30) moved to a 30-day month becomes
		// index 29, the 30th.
		day.setCurrentItem(Math.min(current, days - 1));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.confirm) {
			// Indices map back to numbers, so month index 1 and day index 4 give -02-05 after the
			// year.
			String picked = String.format("%04d-%02d-%02d", minYear + year.getCurrentItem(), month.getCurrentItem() + 1,
					day.getCurrentItem() + 1);
			// The callback is told only when a shownDate was given; cancel and any other click
			// just dismiss.
			if (shownDate != null && clear != null) {
				clear.Clear(!picked.equals(shownDate));
			}
			target.setText(picked);
		}
		dismiss();
	}
}
