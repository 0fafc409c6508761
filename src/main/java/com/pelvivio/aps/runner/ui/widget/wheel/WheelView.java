/*
 * Draws the adapter's items itself in onDraw, not as child views. Each item view is built by the
 * adapter, measured and laid out off-screen, cached by index, and drawn shifted by its distance
 * from currentItem minus scrollOffset. Drags add to scrollOffset and step currentItem each time a
 * whole item height is passed. A fling jumps a number of items worked out from its speed, and
 * lifting the finger rounds any leftover offset to the nearest item. setCurrentItem is the one
 * place that clamps the index, clears the offset and notifies listeners.
 */
package com.pelvivio.aps.runner.ui.widget.wheel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel picker: the current item in the middle with its neighbours above and below,
 * turned by dragging or flinging; it settles on whole items and tells its listeners of each change.
 */
public class WheelView extends FrameLayout {
    /**
     * Sets the item height to a fifth of the view's height, and the default height to five 40dp
     * rows.
     */
    private static final int VISIBLE_ITEMS = 5;

    private WheelTextAdapter adapter;
    /**
     * Item views by index; cleared when the adapter changes and rebuilt when the size changes.
     */
    private final SparseArray<View> itemViews = new SparseArray<>();
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final GestureDetector gestureDetector;
    private int currentItem;
    /**
     * Pixels dragged past the current item; a positive value moves toward the next item and shifts
     * the drawn rows up.
     */
    private float scrollOffset;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A FrameLayout skips onDraw unless this is cleared, and onDraw is where the items are
        // painted.
        setWillNotDraw(false);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true here is what makes the detector go on to report scrolls and
                // flings for this gesture.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // The detector's dy is the previous position minus the current one, so moving the
                // finger up gives a positive dy and advances the wheel.
                scrollBy(dy);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                // One item per 8 item-heights per second of speed, rounded. For example, with 100
                // px rows, vy of -4000 gives round(4000 / 800) = 5 items forward. An upward fling
                // has a negative vy.
                int items = Math.round(-vy / (getItemHeight() * 8f));
                setCurrentItem(currentItem + items);
                return true;
            }
        });
    }

    public void setViewAdapter(WheelTextAdapter adapter) {
        this.adapter = adapter;
        itemViews.clear();
        // Falls back to item 0 when the new adapter is shorter, without notifying listeners.
        if (currentItem >= adapter.getItemsCount()) {
            currentItem = 0;
        }
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        // Clamps into range; for example, 12 with 10 items becomes 9.
        index = Math.max(0, Math.min(index, adapter.getItemsCount() - 1));
        // The offset is zeroed even when the index does not change, so any call snaps the wheel
        // onto a whole item.
        scrollOffset = 0;
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener listener : new ArrayList<>(changingListeners)) {
                listener.onChanged(this, old, index);
            }
        }
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without an adapter the touch is not consumed, so it passes to views behind.
        if (adapter == null) {
            return false;
        }
        // Runs first, so a fling on ACTION_UP has already snapped and zeroed the offset before the
        // settle check below.
        gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scrollOffset != 0) {
            // settle on the nearest whole item
            setCurrentItem(currentItem + Math.round(scrollOffset / getItemHeight()));
        }
        // Keeps a scrolling parent from taking over the drag mid-gesture, and hands control back
        // once the finger lifts or the gesture is cancelled.
        getParent().requestDisallowInterceptTouchEvent(action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL);
        return true;
    }

    private void scrollBy(float dy) {
        scrollOffset += dy;
        int itemHeight = getItemHeight();
        int count = adapter.getItemsCount();
        // Both loops may step several items in one event when a drag is fast.
        while (scrollOffset >= itemHeight && currentItem < count - 1) {
            scrollOffset -= itemHeight;
            setCurrentItemKeepingOffset(currentItem + 1);
        }
        while (scrollOffset <= -itemHeight && currentItem > 0) {
            scrollOffset += itemHeight;
            setCurrentItemKeepingOffset(currentItem - 1);
        }
        // no scrolling past the ends
        if ((currentItem == 0 && scrollOffset < 0) || (currentItem == count - 1 && scrollOffset > 0)) {
            // Applied after the stepping loops, so extra drag at the first or last item is
            // dropped.
            scrollOffset = 0;
        }
        invalidate();
    }

    private void setCurrentItemKeepingOffset(int index) {
        float offset = scrollOffset;
        setCurrentItem(index);
        // setCurrentItem zeroes the offset, so the remainder left after the step is put back.
        scrollOffset = offset;
    }

    private int getItemHeight() {
        int height = getHeight() / VISIBLE_ITEMS;
        // Before layout the height is 0, and the 40dp row used for the default measure applies
        // instead.
        return height > 0 ? height : Math.round(40 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The same 40dp-per-row value as the fallback row height in getItemHeight.
        int defaultHeight = Math.round(40 * getResources().getDisplayMetrics().density) * VISIBLE_ITEMS;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // An exact height is kept. An AT_MOST limit caps the five-row default, and an UNSPECIFIED
        // height uses the default as is.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST
                    ? Math.min(defaultHeight, MeasureSpec.getSize(heightMeasureSpec)) : defaultHeight;
            setMeasuredDimension(getMeasuredWidth(), height);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (adapter == null) {
            return;
        }
        int itemHeight = getItemHeight();
        int width = getWidth();
        // The top of the middle row; for example, a 500 px view has 100 px rows and a middle row
        // starting at 200.
        float center = getHeight() / 2f - itemHeight / 2f;
        // VISIBLE_ITEMS / 2 + 1 = 3, so seven rows are drawn: one extra beyond each end of the
        // five visible rows, so rows sliding in during a drag are already painted.
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = currentItem - half; i <= currentItem + half; i++) {
            if (i < 0 || i >= adapter.getItemsCount()) {
                continue;
            }
            View item = itemView(i, width, itemHeight);
            float top = center + (i - currentItem) * itemHeight - scrollOffset;
            // The current item is opaque and its neighbours are drawn at about 43% opacity.
            int alpha = i == currentItem ? 255 : 110;
            canvas.save();
            canvas.translate(0, top);
            // Applying alpha through a layer fades the whole item view uniformly. The two restores
            // below undo this layer and then the translate.
            canvas.saveLayerAlpha(0, 0, width, itemHeight, alpha);
            item.draw(canvas);
            canvas.restore();
            canvas.restore();
        }
    }

    private View itemView(int index, int width, int height) {
        View view = itemViews.get(index);
        // Rebuilt when the cached view is missing or was laid out for another size, for example
        // after a resize.
        if (view == null || view.getWidth() != width || view.getHeight() != height) {
            view = adapter.getItem(index, this);
            view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            view.layout(0, 0, width, height);
            itemViews.put(index, view);
        }
        return view;
    }
}
