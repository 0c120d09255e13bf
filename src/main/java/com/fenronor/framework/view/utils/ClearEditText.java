/*
 * Adds a clear icon to an EditText. The view listens to its own focus and text changes and shows
 * the icon only while it is focused and non-empty. A tap that ends over the right drawable area
 * clears the text, and focus changes are passed on as numeric codes to an optional Onchangeder.
 */
package com.fenronor.framework.view.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.fenronor.constants.Constants;

/**
 * EditText with a clear button at its right end, shown while it has focus and text. Tapping the
 * button empties the field.
 */
public class ClearEditText extends EditText implements View.OnFocusChangeListener, TextWatcher {

	/** Told Constants.IMPORT_FOCUS (2) when the field gains focus, IMPORT_DUFAUT (3) when it loses it. */
	public interface Onchangeder {
		void onChanged(int i);
	}

	private Drawable mClearDrawable;
	private Onchangeder mOnchangeder;

	public ClearEditText(Context context) {
		this(context, null);
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Index 2 of getCompoundDrawables is the right drawable, so an icon set in the layout is
		// used before the platform fallback.
		mClearDrawable = getCompoundDrawables()[2];
		if (mClearDrawable == null) {
			mClearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
		}
		// setCompoundDrawables draws with the drawable's own bounds, so without these bounds the
		// icon would have no size.
		mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
		setClearIconVisible(false);
		// The view registers itself; a later outside call to setOnFocusChangeListener would
		// replace it, and the icon would stop following focus.
		setOnFocusChangeListener(this);
		addTextChangedListener(this);
	}

	public void setOnchangeder(Onchangeder onchangeder) {
		mOnchangeder = onchangeder;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The x band runs from the icon's left edge to the right padding: width 400, total right
		// padding 60 and padding 10 accept 340 < x < 390. The null check keeps a hidden icon from
		// clearing.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() > getWidth() - getTotalPaddingRight() && event.getX() < getWidth() - getPaddingRight()) {
			setText("");
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		setClearIconVisible(hasFocus && getText().length() > 0);
		if (mOnchangeder != null) {
			mOnchangeder.onChanged(hasFocus ? Constants.IMPORT_FOCUS : Constants.IMPORT_DUFAUT);
		}
	}

	private void setClearIconVisible(boolean visible) {
		Drawable[] drawables = getCompoundDrawables();
		setCompoundDrawables(drawables[0], drawables[1], visible ? mClearDrawable : null, drawables[3]);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		setClearIconVisible(hasFocus() && s.length() > 0);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
