package com.fenronor.view.DataPicker;

/**
 * Interface describing the listener which reacts when wheel changing
 */
public interface OnWheelChangedListener {

    /**
     * Callback method to react on wheel changing
     * @param wheel wheel element
     * @param oldValue old value of wheel
     * @param newValue new value of wheel
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
