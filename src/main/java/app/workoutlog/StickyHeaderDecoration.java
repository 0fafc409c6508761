/*
 * Draws pinned section headers over a RecyclerView, using the callbacks to group items by header
 * id. getItemOffsets reserves the header height above the first item of each group, and onDrawOver
 * then paints one header per group on top of the children, pinning the topmost one and letting the
 * next group's header push it up. Header holders are built, measured and laid out once per header
 * id and cached, so both passes reuse the same view and its height.
 */
package app.workoutlog;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvivio.aps.runner.model.data.trainer.Trainer;
import com.pelvivio.aps.tenk.R;

import java.util.HashMap;
import java.util.Map;

public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {
    private final StickyHeaderCallbacks callbacks;
    private final Trainer trainer;
    /**
     * Maps header id to a laid-out holder; entries are never removed here, so each id is bound
     * only once for this decoration's lifetime.
     */
    private Map headerCache;

    public StickyHeaderDecoration(StickyHeaderCallbacks callbacks2, Trainer trainer2) {
        this.trainer = trainer2;
        this.callbacks = callbacks2;
        this.headerCache = new HashMap();
    }

    private RecyclerView.ViewHolder getHeaderView(RecyclerView parent, int position) {
        long listPosition = this.callbacks.getHeaderId(position);
        if (this.headerCache.containsKey(Long.valueOf(listPosition))) {
            return (RecyclerView.ViewHolder) this.headerCache.get(Long.valueOf(listPosition));
        }
        RecyclerView.ViewHolder headerHolder = this.callbacks.createHeaderViewHolder(parent);
        View header = headerHolder.itemView;
        this.callbacks.bindHeaderViewHolder(headerHolder, position);
        // Width is exactly the parent's width minus horizontal padding, subject to the header's
        // layout width; height mode 0 is UNSPECIFIED, so the header takes the height it asks for.
        header.measure(ViewGroup.getChildMeasureSpec(View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY), parent.getPaddingLeft() + parent.getPaddingRight(), header.getLayoutParams().width), ViewGroup.getChildMeasureSpec(View.MeasureSpec.makeMeasureSpec(parent.getHeight(), 0), parent.getPaddingTop() + parent.getPaddingBottom(), header.getLayoutParams().height));
        // Laying out at the origin gives the view a real height, which getHeaderHeight reads;
        // drawing positions it by translation instead.
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
        this.headerCache.put(Long.valueOf(listPosition), headerHolder);
        return headerHolder;
    }

    private int getHeaderHeight(View v) {
        return v.getHeight();
    }

    // The first visible header sticks to the top until the next group's header pushes it up.
    private int getHeaderTop(RecyclerView parent, View child, View header, int adapterPos, int layoutPos) {
        int offset = getHeaderHeight(header);
        int top = ((int) child.getY()) - offset;
        if (layoutPos == 0) {
            int count = parent.getChildCount();
            long currentId = this.callbacks.getHeaderId(adapterPos);
            for (int i = 1; i < count; i++) {
                int adapterPosHere = parent.getChildAdapterPosition(parent.getChildAt(i));
                if (!(adapterPosHere == -1 || this.callbacks.getHeaderId(adapterPosHere) == currentId)) {
                    // Example: header height 40, next header height 40, next group's first child
                    // at y 60: 60 - 80 = -20, so the current header is drawn 20 pixels above the
                    // top.
                    int offsetNext = ((int) parent.getChildAt(i).getY()) - (offset + getHeaderView(parent, adapterPosHere).itemView.getHeight());
                    if (offsetNext < 0) {
                        return offsetNext;
                    }
                    break;
                }
            }
            // With no push, the header of the first visible child is pinned at 0 even when its
            // item has scrolled above the top.
            return Math.max(0, top);
        }
        return top;
    }

    private boolean hasHeader(int position) {
        // Integer.MIN_VALUE marks a position with no header; it widens to a long before the
        // comparison.
        return this.callbacks.getHeaderId(position) != Integer.MIN_VALUE;
    }

    private boolean isFirstInGroup(int pos) {
        boolean first = true;
        if (pos == 0) {
            return true;
        }
        StickyHeaderCallbacks stickyHeaderCallbacks = this.callbacks;
        if (stickyHeaderCallbacks.getHeaderId(pos - 1) == stickyHeaderCallbacks.getHeaderId(pos)) {
            first = false;
        }
        return first;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int pos = parent.getChildAdapterPosition(view);
        // Positions being removed (-1), headerless items and later items of a group get no extra
        // space.
        outRect.set(0, (pos == -1 || !hasHeader(pos) || !isFirstInGroup(pos)) ? 0 : getHeaderHeight(getHeaderView(parent, pos).itemView), 0, 0);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int layoutPos;
        View headerView;
        int childCount = parent.getChildCount();
        // Compared only with the last drawn id, so a group is drawn once as long as its visible
        // items are adjacent.
        long prevHeaderId = -1;
        for (int layoutPos2 = 0; layoutPos2 < childCount; layoutPos2++) {
            View child = parent.getChildAt(layoutPos2);
            int adapterPos = parent.getChildAdapterPosition(child);
            if (!(adapterPos == -1 || !hasHeader(adapterPos) || this.callbacks.getHeaderId(adapterPos) == prevHeaderId)) {
                headerView = getHeaderView(parent, adapterPos).itemView;
                c.save();
                layoutPos = layoutPos2;
                int translateX = child.getLeft();
                int translateY = getHeaderTop(parent, child, headerView, adapterPos, layoutPos);
                // A header at or above the top is pinned or being pushed and gets the opaque
                // action bar colour; one lower in the list stays transparent.
                if (translateY <= 0) {
                    headerView.setBackgroundColor(this.trainer.getActionBarColor(255));
                } else {
                    headerView.setBackgroundResource(R.color.transparent);
                }
                c.translate((float) translateX, (float) translateY);
                headerView.setTranslationX((float) translateX);
                headerView.setTranslationY((float) translateY);
                headerView.draw(c);
                c.restore();
                prevHeaderId = this.callbacks.getHeaderId(adapterPos);
            }
        }
    }
}
