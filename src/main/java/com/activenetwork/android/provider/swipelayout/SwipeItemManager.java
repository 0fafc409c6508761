package com.activenetwork.android.provider.swipelayout;

import android.view.View;

import com.activenetwork.android.provider.swipelayout.util.Attributes;

import app.swipe.SwipeIdProvider;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Keeps which adapter positions have their swipe row open, across view recycling. In Single mode
 * opening a row closes the others.
 */
public class SwipeItemManager {
    private final SwipeIdProvider idProvider;
    private final List<Integer> openItems = new ArrayList<>();
    private final Set<SwipeLayout> shownLayouts = new HashSet<>();
    private Attributes.Mode mode = Attributes.Mode.Single;

    public SwipeItemManager(SwipeIdProvider idProvider) {
        this.idProvider = idProvider;
    }

    public Attributes.Mode getMode() {
        return mode;
    }

    /** Sets the mode; all rows are closed. */
    public void setMode(Attributes.Mode mode) {
        this.mode = mode;
        openItems.clear();
        for (SwipeLayout layout : shownLayouts) {
            layout.close(false);
        }
    }

    /** Binds the swipe row of an item view to its position and shows it open or closed as recorded. */
    public void bind(View itemView, int position) {
        SwipeLayout layout = itemView.findViewById(idProvider.getSwipeId(position));
        if (layout == null) {
            return;
        }
        PositionListener listener = findListener(layout);
        if (listener == null) {
            listener = new PositionListener();
            layout.addSwipeListener(listener);
            // kept under the layout's own id, which is the swipe id it was found by
            layout.setTag(layout.getId(), listener);
            shownLayouts.add(layout);
        }
        listener.position = -1;
        if (openItems.contains(position)) {
            layout.open(false);
        } else {
            layout.close(false);
        }
        listener.position = position;
    }

    public boolean hasOpenItems() {
        return !openItems.isEmpty();
    }

    /** The open positions, in the order they were opened. */
    public List<Integer> getOpenItems() {
        return new ArrayList<>(openItems);
    }

    public void closeItem(int position) {
        openItems.remove(Integer.valueOf(position));
        for (SwipeLayout layout : shownLayouts) {
            PositionListener listener = findListener(layout);
            if (listener != null && listener.position == position) {
                layout.close(true);
            }
        }
    }

    public void closeAllItems() {
        openItems.clear();
        for (SwipeLayout layout : shownLayouts) {
            layout.close(true);
        }
    }

    /** The item at position was removed: its row closes and later positions move up by one. */
    public void removeItem(int position) {
        closeItem(position);
        for (int i = 0; i < openItems.size(); i++) {
            if (openItems.get(i) > position) {
                openItems.set(i, openItems.get(i) - 1);
            }
        }
    }

    private PositionListener findListener(SwipeLayout layout) {
        Object tag = layout.getTag(layout.getId());
        return tag instanceof PositionListener ? (PositionListener) tag : null;
    }

    private class PositionListener extends SimpleSwipeListener {
        int position = -1;

        @Override
        public void onOpen(SwipeLayout layout) {
            if (position < 0) {
                return;
            }
            if (mode == Attributes.Mode.Single) {
                for (SwipeLayout other : shownLayouts) {
                    if (other != layout) {
                        other.close(true);
                    }
                }
                openItems.clear();
            }
            if (!openItems.contains(position)) {
                openItems.add(position);
            }
        }

        @Override
        public void onClose(SwipeLayout layout) {
            if (position >= 0) {
                openItems.remove(Integer.valueOf(position));
            }
        }
    }
}
