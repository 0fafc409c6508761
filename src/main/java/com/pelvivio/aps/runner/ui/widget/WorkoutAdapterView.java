package com.pelvivio.aps.runner.ui.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * The selection bookkeeping of android.widget.AdapterView with package-visible fields, for
 * WorkoutAbsSpinner: the selected and next selected position and row id, the item count, and the
 * sync state that restores a selection by row id after the data changed.
 */
public abstract class WorkoutAdapterView<T extends Adapter> extends ViewGroup {
    int firstPosition;

    boolean needSync;
    long syncRowId = Long.MIN_VALUE;
    int syncPosition;
    /** 0: restore the selection. */
    int syncMode;

    boolean dataChanged;

    int nextSelectedPosition = -1;
    long nextSelectedRowId = Long.MIN_VALUE;
    int selectedPosition = -1;
    long selectedRowId = Long.MIN_VALUE;

    int itemCount;
    int oldItemCount;
    int oldSelectedPosition = -1;
    long oldSelectedRowId = Long.MIN_VALUE;

    public WorkoutAdapterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public abstract T getAdapter();

    public abstract void setAdapter(T adapter);

    public abstract View getSelectedView();

    public abstract void setSelection(int position);

    public int getCount() {
        return itemCount;
    }

    public int getSelectedItemPosition() {
        return nextSelectedPosition;
    }

    public long getSelectedItemId() {
        return nextSelectedRowId;
    }

    long getItemIdAtPosition(int position) {
        T adapter = getAdapter();
        return (adapter == null || position < 0 || position >= adapter.getCount())
                ? Long.MIN_VALUE : adapter.getItemId(position);
    }

    void setSelectedPositionInt(int position) {
        selectedPosition = position;
        selectedRowId = getItemIdAtPosition(position);
    }

    void setNextSelectedPositionInt(int position) {
        nextSelectedPosition = position;
        nextSelectedRowId = getItemIdAtPosition(position);
        if (needSync && syncMode == 0 && position >= 0) {
            syncPosition = position;
            syncRowId = nextSelectedRowId;
        }
    }

    /** Focusable only with items to select. */
    void checkFocus() {
        T adapter = getAdapter();
        setFocusable(adapter != null && adapter.getCount() > 0);
    }

    /** Records the selection as reported; a change is one of position or row id. */
    void checkSelectionChanged() {
        if (selectedPosition != oldSelectedPosition || selectedRowId != oldSelectedRowId) {
            oldSelectedPosition = selectedPosition;
            oldSelectedRowId = selectedRowId;
        }
    }

    /** After the data changed: keeps the selected row (by id) if it is still there, else the nearest position. */
    void handleDataChanged() {
        int count = itemCount;
        int position = -1;
        if (count > 0) {
            position = needSync ? findSyncPosition() : nextSelectedPosition;
            if (position < 0) {
                position = 0;
            }
            position = Math.min(position, count - 1);
        }
        needSync = false;
        setNextSelectedPositionInt(position);
        setSelectedPositionInt(position);
        checkSelectionChanged();
    }

    private int findSyncPosition() {
        T adapter = getAdapter();
        if (adapter != null && syncRowId != Long.MIN_VALUE) {
            for (int i = 0; i < adapter.getCount(); i++) {
                if (adapter.getItemId(i) == syncRowId) {
                    return i;
                }
            }
        }
        return syncPosition;
    }

    class AdapterDataSetObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            dataChanged = true;
            oldItemCount = itemCount;
            itemCount = getAdapter().getCount();
            if (oldItemCount > 0 && getChildCount() > 0) {
                // keep the selected row across the change
                needSync = true;
                syncMode = 0;
                syncRowId = nextSelectedRowId;
                syncPosition = nextSelectedPosition;
            }
            checkFocus();
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            dataChanged = true;
            oldItemCount = itemCount;
            itemCount = 0;
            needSync = false;
            setSelectedPositionInt(-1);
            setNextSelectedPositionInt(-1);
            checkFocus();
            requestLayout();
        }
    }
}
