/*
 * Callbacks for when a WheelView starts and stops scrolling.
 */
package com.fenronor.view.DataPicker;

public interface OnWheelScrollListener {

    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
