package com.fenronor.view.DataPicker;

/**
 * Wheel adapter interface.
 */
public interface WheelAdapter {

    /** Gets the item text at the given index */
    String getItem(int index);

    /** Adapter method to give number of items */
    int getItemsCount();

    /**
     * Get maximum length of the text. Used to determine optimal width of items
     *
     * @return the maximum length of text
     */
    int getMaximumLength();
}
