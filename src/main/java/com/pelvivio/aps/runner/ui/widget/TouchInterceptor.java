package com.pelvivio.aps.runner.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * A ListView whose rows can be dragged to a new place (press the row's left edge, the grip, and
 * move) and removed by swiping them sideways past half the list's width.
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
    private int dragFrom = INVALID_POSITION;
    private int touchedRow = INVALID_POSITION;
    private float downX;
    private boolean dragging;

    public TouchInterceptor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDropListener(DropListener listener) {
        dropListener = listener;
    }

    public void setRemoveListener(RemoveListener listener) {
        removeListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            touchedRow = pointToPosition((int) ev.getX(), (int) ev.getY());
            float grip = 48 * getResources().getDisplayMetrics().density;
            dragging = dropListener != null && touchedRow != INVALID_POSITION && ev.getX() < grip;
            dragFrom = dragging ? touchedRow : INVALID_POSITION;
            if (dragging) {
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        if (dragging) {
            if (action == MotionEvent.ACTION_UP) {
                int to = pointToPosition((int) ev.getX(), (int) ev.getY());
                if (to != INVALID_POSITION && to != dragFrom) {
                    dropListener.drop(dragFrom, to);
                }
            }
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                dragging = false;
                dragFrom = INVALID_POSITION;
            }
            return true;
        }
        if (action == MotionEvent.ACTION_UP && removeListener != null && touchedRow != INVALID_POSITION
                && Math.abs(ev.getX() - downX) > getWidth() / 2f) {
            int which = touchedRow;
            touchedRow = INVALID_POSITION;
            removeListener.remove(which);
            ev.setAction(MotionEvent.ACTION_CANCEL);
        }
        return super.onTouchEvent(ev);
    }
}
