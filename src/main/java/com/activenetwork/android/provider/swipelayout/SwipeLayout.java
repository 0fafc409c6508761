/*
 * Drives the row with a ViewDragHelper. Only the surface (the last child) can be captured, and
 * only while right swipe is enabled and a right-hand view is set; its position is clamped between
 * minus that view's measured width and zero. The signed offset of the surface from its padded left
 * is the one state that layout, drag callbacks and programmatic moves keep in step.
 * updateOpenState derives open from that offset and calls onOpen or onClose on each listener only
 * when the state changes. Programmatic moves either jump at once or settle through the helper,
 * with computeScroll advancing each frame.
 */
package com.activenetwork.android.provider.swipelayout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A row whose surface (its last child) can be dragged aside to reveal the view added for the
 * right edge (addDrag): the surface moves left and the view on the right shows; released past
 * half way the row opens, otherwise it closes. The revealed view stays in place under the
 * surface (LayDown).
 */
public class SwipeLayout extends FrameLayout {

    public enum DragEdge {
        Right
    }

    public enum ShowMode {
        LayDown
    }

    public interface SwipeListener {
        void onOpen(SwipeLayout layout);

        void onClose(SwipeLayout layout);

        void onUpdate(SwipeLayout layout, int leftOffset, int topOffset);
    }

    /** Told when the user starts and stops dragging the row. */
    public interface SwipeGestureListener {
        void onSwipeStart(View view);

        void onSwipeEnd(View view);
    }

    private final ViewDragHelper dragHelper;
    private final List<SwipeListener> swipeListeners = new ArrayList<>();
    private SwipeGestureListener gestureListener;
    private View rightView;
    private boolean rightSwipeEnabled = true;
    /** The surface's offset from its closed place. */
    private int offset;
    /** Where the surface is settling to. */
    private int settleTarget;
    private boolean open;
    /** Open was asked for before the right-hand view was measured. */
    private boolean openPending;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(@NonNull View child, int pointerId) {
                return child == getSurfaceView() && canOpenRight();
            }

            @Override
            public int getViewHorizontalDragRange(@NonNull View child) {
                // A non-zero range lets the helper treat horizontal moves on the surface as drags;
                // with no right view the range is 0.
                return width(rightView);
            }

            @Override
            public int clampViewPositionHorizontal(@NonNull View child, int left, int dx) {
                // Offsets run from minus the right view's width (fully open) to 0 (closed); the
                // padding is taken off before clamping and added back after. For example, with
                // padding 16, a right view 120 wide and a drag to left -200: max(-120, min(0,
                // -216)) + 16 = -104.
                int min = canOpenRight() ? -width(rightView) : 0;
                return Math.max(min, Math.min(0, left - getPaddingLeft())) + getPaddingLeft();
            }

            @Override
            public void onViewDragStateChanged(int state) {
                // When a drag or settle comes to rest, the open state is recomputed from the final
                // offset.
                if (state == ViewDragHelper.STATE_IDLE) {
                    updateOpenState();
                }
            }

            @Override
            public void onViewCaptured(@NonNull View capturedChild, int activePointerId) {
                if (gestureListener != null) {
                    gestureListener.onSwipeStart(SwipeLayout.this);
                }
            }

            @Override
            public void onViewPositionChanged(@NonNull View changedView, int left, int top, int dx, int dy) {
                offset = left - getPaddingLeft();
                placeBottomViews();
                // A copy of the list is iterated so a listener can add or remove listeners during
                // the callback.
                for (SwipeListener listener : new ArrayList<>(swipeListeners)) {
                    listener.onUpdate(SwipeLayout.this, offset, 0);
                }
                invalidate();
            }

            @Override
            public void onViewReleased(@NonNull View releasedChild, float xvel, float yvel) {
                if (offset < 0) {
                    // A fling left faster than 500 px/s opens the row, and a fling right faster
                    // than 500 closes it. Otherwise the row opens only when more than half the
                    // right view shows. For example, with a right view 120 wide released slowly at
                    // -70: 70 > 60, so it settles open at -120.
                    settle(xvel < -500 || (xvel <= 500 && -offset > width(rightView) / 2) ? -width(rightView) : 0);
                } else {
                    settle(0);
                }
                if (gestureListener != null) {
                    gestureListener.onSwipeEnd(SwipeLayout.this);
                }
            }
        });
    }

    /** LayDown, the one mode: the revealed view stays in place under the surface. */
    public void setShowMode(ShowMode mode) {
        requestLayout();
    }

    /** The view revealed when the row is dragged away from the right edge. */
    public void addDrag(DragEdge edge, View view) {
        // Right is the only edge, so the view becomes the right-hand view whatever edge is passed.
        // The next layout pins it to the right edge.
        rightView = view;
        requestLayout();
    }

    public void setRightSwipeEnabled(boolean enabled) {
        this.rightSwipeEnabled = enabled;
    }

    public void addSwipeListener(SwipeListener listener) {
        swipeListeners.add(listener);
    }

    public void removeSwipeListener(SwipeListener listener) {
        swipeListeners.remove(listener);
    }

    public void setSwipeGestureListener(SwipeGestureListener listener) {
        this.gestureListener = listener;
    }

    public boolean isOpen() {
        return open;
    }

    /** Opens to the right-hand view. */
    public void open(boolean smooth) {
        // A right view that has not been measured yet has width 0, so moving now would land on 0.
        // The request is held until onLayout sees a width.
        if (rightView != null && width(rightView) == 0) {
            openPending = true;
            return;
        }
        moveTo(-width(rightView), smooth);
    }

    public void close(boolean smooth) {
        openPending = false;
        moveTo(0, smooth);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        // Once the helper detects a drag, intercepting takes the gesture from the child views. The
        // parent is then asked not to intercept, so a scrolling container does not take the swipe
        // away.
        boolean intercept = dragHelper.shouldInterceptTouchEvent(event);
        if (intercept) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return intercept;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return super.onTouchEvent(event);
        }
        dragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    public void computeScroll() {
        // Each call steps the settle animation. Reaching settleTarget reports the new state at
        // once, without waiting for the helper to go idle.
        if (dragHelper.continueSettling(true)) {
            if (offset == settleTarget) {
                // arrived; the helper turns idle a moment later
                updateOpenState();
            } else {
                ViewCompat.postInvalidateOnAnimation(this);
            }
        } else if (dragHelper.getViewDragState() != ViewDragHelper.STATE_DRAGGING) {
            // settled (the helper turns idle a moment later)
            updateOpenState();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View surface = getSurfaceView();
        if (surface != null) {
            // The FrameLayout layout puts the surface back at its padded left, so the stored
            // offset is applied again to keep an open row open across layouts.
            surface.offsetLeftAndRight(getPaddingLeft() + offset - surface.getLeft());
        }
        placeBottomViews();
        if (openPending && width(rightView) > 0) {
            openPending = false;
            moveTo(-width(rightView), false);
        }
    }

    private void placeBottomViews() {
        if (getSurfaceView() != null && rightView != null) {
            // Sets the right view's left so its right edge meets the padded right edge. For
            // example, with a row 400 wide, right padding 0 and a right view 120 wide, it spans
            // 280 to 400, and an offset of -120 uncovers exactly that span.
            int target = getWidth() - getPaddingRight() - width(rightView);
            rightView.offsetLeftAndRight(target - rightView.getLeft());
        }
    }

    private void moveTo(int target, boolean smooth) {
        View surface = getSurfaceView();
        if (surface == null) {
            return;
        }
        if (smooth) {
            settle(target);
        } else {
            // Any running settle is stopped first, so the helper does not pull the surface back
            // toward its old target.
            dragHelper.abort();
            offset = target;
            surface.offsetLeftAndRight(getPaddingLeft() + target - surface.getLeft());
            placeBottomViews();
            invalidate();
            updateOpenState();
        }
    }

    private void settle(int target) {
        View surface = getSurfaceView();
        settleTarget = target;
        // With false no animation starts, so computeScroll would never report the move; the state
        // is therefore set right here.
        if (dragHelper.smoothSlideViewTo(surface, getPaddingLeft() + target, surface.getTop())) {
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
            // already there
            offset = target;
            updateOpenState();
        }
    }

    private void updateOpenState() {
        boolean nowOpen = offset != 0;
        if (nowOpen != open) {
            open = nowOpen;
            for (SwipeListener listener : new ArrayList<>(swipeListeners)) {
                if (open) {
                    listener.onOpen(this);
                } else {
                    listener.onClose(this);
                }
            }
        }
    }

    private boolean canOpenRight() {
        return rightSwipeEnabled && rightView != null;
    }

    private View getSurfaceView() {
        return getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
    }

    private static int width(View view) {
        // Uses the measured width, which is 0 before the first measure pass; that is why open()
        // may have to wait.
        return view != null ? view.getMeasuredWidth() : 0;
    }
}
