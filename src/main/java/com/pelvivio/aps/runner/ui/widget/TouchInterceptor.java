/*
 * Runs drag-and-drop over the list. A qualifying down snapshots the row into a bitmap and hides
 * the row; each move repaints the bitmap under the finger while autoScroll nudges the list near
 * its top or bottom; the up or cancel restores the row and picks the outcome. The drag fields are
 * set together in startDrag and cleared together in finishDrag, and a non-null dragView is what
 * marks a drag in progress.
 */
package com.pelvivio.aps.runner.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * A ListView whose rows can be dragged by their left edge (the grabber, 64dp wide): dropping a row
 * on another position calls the DropListener with both positions; dragging it past three quarters
 * of the width calls the RemoveListener instead.
 */
public class TouchInterceptor extends ListView {

    public interface DropListener {
        void drop(int from, int to);
    }

    public interface RemoveListener {
        void remove(int which);
    }

    private DropListener dropListener;
    private RemoveListener removeListener;

    private int dragPosition = INVALID_POSITION;
    private View dragView;
    private Bitmap dragBitmap;
    /**
     * Alpha is set in both constructors so the floating copy is drawn partly see-through.
     */
    private final Paint dragPaint = new Paint();
    private float dragX;
    private float dragY;
    /**
     * Where the finger grabbed inside the row, so the copy keeps that spot under the finger
     * instead of jumping its corner to it.
     */
    private float grabOffsetX;
    private float grabOffsetY;

    public TouchInterceptor(Context context) {
        super(context);
        dragPaint.setAlpha(0xc0);
    }

    public TouchInterceptor(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragPaint.setAlpha(0xc0);
    }

    public void setDropListener(DropListener listener) {
        this.dropListener = listener;
    }

    public void setRemoveListener(RemoveListener listener) {
        this.removeListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The 64 is multiplied by density to turn dp into pixels; with neither listener set, no
        // drag starts and the list scrolls as usual.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN
                && (dropListener != null || removeListener != null)
                && event.getX() < 64 * getResources().getDisplayMetrics().density) {
            int position = pointToPosition((int) event.getX(), (int) event.getY());
            if (position != INVALID_POSITION) {
                startDrag(position, event);
                // Returning true steals the gesture, so later events go to onTouchEvent rather
                // than to the row; if startDrag bailed out, dragView stays null and those events
                // fall through to the plain list.
                return true;
            }
        }
        return super.onInterceptTouchEvent(event);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dragView == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                dragX = event.getX();
                dragY = event.getY();
                autoScroll();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                finishDrag(event.getX(), event.getY(), true);
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancel restores the row but calls neither listener.
                finishDrag(event.getX(), event.getY(), false);
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (dragBitmap != null) {
            // Drawn after the children so the copy sits on top of every row.
            canvas.drawBitmap(dragBitmap, dragX - grabOffsetX, dragY - grabOffsetY, dragPaint);
        }
    }

    private void startDrag(int position, MotionEvent event) {
        // getChildAt takes a child index, not an adapter position; e.g. position 12 with first
        // visible 10 is child 2.
        View row = getChildAt(position - getFirstVisiblePosition());
        // A zero-sized row cannot make a bitmap, so no drag starts and dragView stays null.
        if (row == null || row.getWidth() == 0 || row.getHeight() == 0) {
            return;
        }
        dragBitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
        row.draw(new Canvas(dragBitmap));
        dragPosition = position;
        dragView = row;
        dragX = event.getX();
        dragY = event.getY();
        grabOffsetX = event.getX() - row.getLeft();
        grabOffsetY = event.getY() - row.getTop();
        // The real row is hidden so only the floating copy shows; finishDrag makes it visible
        // again.
        row.setVisibility(INVISIBLE);
        invalidate();
    }

    private void finishDrag(float x, float y, boolean drop) {
        int from = dragPosition;
        // State is cleared before any listener runs, so a listener that changes the adapter finds
        // no drag in progress.
        dragView.setVisibility(VISIBLE);
        dragView = null;
        dragBitmap = null;
        dragPosition = INVALID_POSITION;
        invalidate();
        if (!drop) {
            return;
        }
        // Removal depends on the lift's x alone, whatever row lies under it.
        if (x > getWidth() * 3 / 4f) {
            if (removeListener != null) {
                removeListener.remove(from);
            }
            return;
        }
        // The target is looked up at the list's horizontal middle, so only y matters; a lift above
        // the rows maps to the first visible position, anywhere else off the rows to the last.
        int to = pointToPosition(getWidth() / 2, (int) y);
        if (to == INVALID_POSITION) {
            to = y < 0 ? getFirstVisiblePosition() : getLastVisiblePosition();
        }
        // Clamps the target into 0..count-1; a drop back on its own row reports nothing.
        to = Math.max(0, Math.min(to, getCount() - 1));
        if (to != from && dropListener != null) {
            dropListener.drop(from, to);
        }
    }

    private void autoScroll() {
        // The top and bottom sixths are scroll zones, and the step grows with depth into the zone,
        // halved: height 600 gives edge 100, a finger at y 40 scrolls by -30 and one at y 560 by
        // 30.
        int edge = getHeight() / 6;
        if (dragY < edge) {
            smoothScrollBy(-(edge - (int) dragY) / 2, 0);
        } else if (dragY > getHeight() - edge) {
            smoothScrollBy(((int) dragY - (getHeight() - edge)) / 2, 0);
        }
    }
}
