/*
 * Base holder for log rows that swipe right to reveal a remove view. Two flags gate taps: swiping,
 * set while a drag is in progress, and notFirst, set while this row is open or is not first in the
 * manager's open list. Subclasses decide when swiping is allowed, what a tap does and how a drag
 * updates the row, and bind the remove action with the indices passed back to the RemoveListener.
 */
package app.workoutlog;

import android.view.View;

import app.ui.adapter.IndexedViewHolder;

import com.pelvivio.aps.tenk.R;
import com.activenetwork.android.provider.swipelayout.SimpleSwipeListener;
import com.activenetwork.android.provider.swipelayout.SwipeItemManager;
import com.activenetwork.android.provider.swipelayout.SwipeLayout;

abstract class SwipeRowViewHolder extends IndexedViewHolder implements SwipeLayout.SwipeGestureListener {
    SwipeLayout swipeLayout;
    private SwipeItemManager swipeAdapter;
    private WorkoutLogAdapter.RemoveListener actionListener;
    /**
     * Stays true until 100 ms after the row closes, so a tap that arrives with the close is not
     * taken as a row click.
     */
    private boolean notFirst;
    private SwipeLayout.SwipeListener swipeListener = null;
    private boolean swiping = false;
    private int screenWidth;
    private View removeView;
    private View rootView;

    public SwipeRowViewHolder(View rootView2, int itemViewType, int screenWidth, SwipeItemManager adapter, WorkoutLogAdapter.RemoveListener listener) {
        super(rootView2, itemViewType);
        this.swipeLayout = (SwipeLayout) rootView2.findViewById(R.id.swipe_layout);
        this.swipeLayout.setSwipeGestureListener(this);
        this.removeView = rootView2.findViewById(R.id.text_view_remove);
        this.rootView = rootView2.findViewById(R.id.view_root);
        this.screenWidth = screenWidth;
        this.swipeAdapter = adapter;
        this.actionListener = listener;
        this.swiping = false;
        this.notFirst = false;
        this.rootView.setOnClickListener(v -> onRootClick(v));
    }

    static void setNotFirst(SwipeRowViewHolder viewHolder, boolean value) {
        viewHolder.notFirst = value;
    }

    private void attachSwipeListener() {
        // LayDown show mode keeps the remove view beneath the row while the row slides off it.
        this.swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
        this.swipeLayout.addDrag(SwipeLayout.DragEdge.Right, this.removeView);
        this.swipeListener = new SimpleSwipeListener() {
            private void resetNotFirst() {
                SwipeRowViewHolder.setNotFirst(SwipeRowViewHolder.this, false);
            }

            @Override
            public void onClose(SwipeLayout v) {
                v.postDelayed(() -> resetNotFirst(), 100);
            }

            @Override
            public void onOpen(SwipeLayout v) {
                SwipeRowViewHolder.setNotFirst(SwipeRowViewHolder.this, true);
            }

            @Override
            public void onUpdate(SwipeLayout layout, int left, int top) {
                super.onUpdate(layout, left, top);
                // Forwards each drag position to onSwiping so subclasses can react to the offset.
                SwipeRowViewHolder.this.onSwiping(layout, left, top);
            }
        };
        this.swipeLayout.addSwipeListener(this.swipeListener);
    }

    private void onActionClick(int workoutIndex, int runIndex, boolean isPlan, View view) {
        // The row is closed through the manager first, at its current adapter position, before the
        // listener is told to remove the data.
        this.swipeAdapter.closeItem(getAdapterPosition());
        if (this.actionListener != null) {
            this.actionListener.onRemove(workoutIndex, runIndex, isPlan);
        }
    }

    private void onRootClick(View v) {
        onRowClick();
    }

    private void clearSwiping() {
        this.swiping = false;
    }

    public abstract boolean canSwipeRight();

    public abstract void onRowClick();

    void bindRemoveAction(int workoutIndex, int runIndex, boolean isPlan) {
        // Each bind replaces the click listener, so the remove view reports the indices of the
        // item bound last.
        this.removeView.setOnClickListener(view -> onActionClick(workoutIndex, runIndex, isPlan, view));
    }

    // Clicks are ignored while swiping; if a row is open, it is closed instead.
    boolean isInteractive() {
        if (this.swiping || this.notFirst) {
            return false;
        }
        // Has a side effect: a tap while any row is open closes every open row and is swallowed.
        if (this.swipeAdapter.hasOpenItems()) {
            this.swipeAdapter.closeAllItems();
            return false;
        }
        return true;
    }

    /**
     * Disabling detaches the listener, so onSwiping and the open/close tracking stop. Enabling
     * attaches a listener and the right drag edge, once until the next disable.
     */
    void setSwipeEnabled(boolean enabled) {
        this.swipeLayout.setRightSwipeEnabled(enabled);
        if (enabled) {
            if (this.swipeListener == null) {
                attachSwipeListener();
            }
        } else if (this.swipeListener != null) {
            this.swipeLayout.removeSwipeListener(this.swipeListener);
            this.swipeListener = null;
        }
    }

    @Override
    public void onSwipeEnd(View view) {
        // Swiping stays true for 100 ms after the drag ends, so the release is not handled as a
        // click.
        view.postDelayed(() -> clearSwiping(), 100);
    }

    @Override
    public void onSwipeStart(View view) {
        this.swiping = true;
    }

    protected void onSwiping(SwipeLayout layout, int leftOffset, int topOffset) {
    }

    void updateNotFirst() {
        // True when this position is in the open list but not at index 0; false when it is absent
        // (-1) or first.
        this.notFirst = this.swipeAdapter.getOpenItems().indexOf(getAdapterPosition()) > 0;
    }
}
