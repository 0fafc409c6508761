/*
 * Serves a fixed String array to a WheelView: the item count is the array length, and item i shows
 * items[i].
 */
package com.pelvivio.aps.runner.ui.widget.wheel;

import android.content.Context;

/**
 * Wheel items from an array of strings.
 */
public class ArrayWheelAdapter extends WheelTextAdapter {
    private final String[] items;

    public ArrayWheelAdapter(Context context, String[] items) {
        super(context);
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }

    @Override
    protected CharSequence getItemText(int index) {
        return items[index];
    }
}
