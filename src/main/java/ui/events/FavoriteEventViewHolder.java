/*
 * Binds one favorite event row and coordinates its swipe-to-reveal remove action with the shared
 * SwipeItemManager. The swipe callbacks raise two flags, swiping and opened, and lower them again,
 * partly after a 100 ms delay. canHandleClick checks both flags and the manager before a tap on
 * the row reaches the click listener. Tapping the revealed remove area removes the item from the
 * manager at the holder's adapter position, then reports the Event to the remove listener.
 */
package ui.events;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pelvivio.aps.tenk.R;
import com.pelvivio.as3client.domain.Event;
import com.activenetwork.android.provider.swipelayout.SimpleSwipeListener;
import com.activenetwork.android.provider.swipelayout.SwipeItemManager;
import com.activenetwork.android.provider.swipelayout.SwipeLayout;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import app.ui.adapter.IndexedViewHolder;
import app.ui.adapter.OnItemClickListener;

public class FavoriteEventViewHolder extends IndexedViewHolder implements SwipeLayout.SwipeGestureListener {
    private ViewGroup dateContainer;
    private TextView monthView;
    private TextView dayView;
    private TextView yearView;
    private TextView nameView;
    private TextView addressView;
    private View addressIcon;
    private Event event;

    private OnItemClickListener clickListener;
    private OnItemClickListener removeListener;

    SwipeLayout swipeLayout;
    private View removeLayout;
    private View rootView;

    /**
     * True while this row's remove area is shown. The swipe listener sets it, and it is recomputed
     * from the manager on every bind.
     */
    private boolean opened;
    /**
     * True from the start of a swipe until 100 ms after it ends.
     */
    private boolean swiping;
    private int screenWidth;
    private SwipeItemManager itemManager;

    /**
     * Static and shared by every holder; the commas let the formatted text split into month, day
     * and year.
     */
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("MMM,dd,yyyy");

    public FavoriteEventViewHolder(@NonNull View itemView, int index, int screenWidth, SwipeItemManager itemManager, OnItemClickListener clickListener, OnItemClickListener removeListener) {
        super(itemView, index);

        dateContainer = itemView.findViewById(R.id.view_event_date);
        monthView = itemView.findViewById(R.id.tv_date_month);
        dayView = itemView.findViewById(R.id.tv_date_day);
        yearView = itemView.findViewById(R.id.tv_date_year);

        nameView = itemView.findViewById(R.id.tv_event_name);
        addressView = itemView.findViewById(R.id.tv_event_address);
        addressIcon = itemView.findViewById(R.id.iv_event_address);

        swipeLayout = itemView.findViewById(R.id.swipe_layout);
        swipeLayout.setSwipeGestureListener(this);
        swipeLayout.setRightSwipeEnabled(true);
        removeLayout = itemView.findViewById(R.id.layout_remove);
        rootView = itemView.findViewById(R.id.view_root);

        this.screenWidth = screenWidth;
        this.itemManager = itemManager;

        this.removeListener = removeListener;
        this.clickListener = clickListener;

        swiping = false;
        opened = false;

        // Clicks go to the inner root view rather than itemView, so they pass through the swipe
        // checks in onItemClick.
        rootView.setOnClickListener(v -> FavoriteEventViewHolder.this.onRootClick(v));
        removeLayout.setOnClickListener(v -> FavoriteEventViewHolder.this.onRemoveClick(v));
    }

    private void onRootClick(View v) {
        onItemClick();
    }

    private void onRemoveClick(View v) {
        removeItem();
    }

    private void resetSwiping() {
        swiping = false;
    }

    private SwipeLayout.SwipeListener swipeListener = null;

    private void setupSwipe() {
        // Holders are rebound when recycled, so a non-null listener marks setup as done and keeps
        // the drag edge and listener from being added twice.
        if (swipeListener != null) {
            return;
        }
        swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
        swipeLayout.addDrag(SwipeLayout.DragEdge.Right, removeLayout);

        swipeListener = new SimpleSwipeListener() {
            @Override
            public void onClose(SwipeLayout layout) {
                // opened is cleared 100 ms late, so a tap that arrives as the row finishes closing
                // is still swallowed by canHandleClick.
                layout.postDelayed(() -> clearOpened(), 100);
            }

            @Override
            public void onOpen(SwipeLayout layout) {
                setOpened(true);
            }

            @Override
            public void onUpdate(SwipeLayout layout, int xOffset, int yOffset) {
                super.onUpdate(layout, xOffset, yOffset);
            }

            private void clearOpened() {
                setOpened(false);
            }
        };
        swipeLayout.addSwipeListener(swipeListener);
    }

    // A click while swiping or with an open item only closes open items.
    private boolean canHandleClick() {
        // For example, row A is open and row B is tapped. B's own flags are clear, so the manager
        // closes A and the tap ends there; only a second tap on B reaches the listener.
        if (swiping || opened) {
            return false;
        } else {
            if (itemManager.hasOpenItems()) {
                itemManager.closeAllItems();

                return false;
            } else {
                return true;
            }
        }
    }

    private void removeItem() {
        // The manager is updated before the remove listener runs, using whatever position this
        // holder has at that moment.
        itemManager.removeItem(getAdapterPosition());

        if (removeListener != null) {
            removeListener.onItemClick(event);
        }
    }

    private String[] formatDate(Date date) {
        if (date == null) {
            return null;
        }

        // A missing date returns null, so bindEvent leaves the date views as they were.
        return DATE_FORMAT.format(date).split(",");
    }

    private void setDateEnabled(boolean enabled) {
        dateContainer.setEnabled(enabled);
        // Children are toggled as well, because a parent's enabled state does not change its
        // children's.
        for (int i = 0; i < dateContainer.getChildCount(); ++i) {
            dateContainer.getChildAt(i).setEnabled(enabled);
        }
    }

    private void updateOpenedState() {
        SwipeItemManager swipeItemManager = itemManager;
        List openItems = swipeItemManager.getOpenItems();
        // opened becomes true only when this holder's current adapter position is in the manager's
        // open list. A recycled holder therefore drops the state of the row it showed before.
        int index = openItems.indexOf(getAdapterPosition());
        opened = index >= 0;
    }

    @Override
    public void bind(@NonNull Object data) {
        bindEvent((Event) data);
    }

    @Override
    public void onSwipeEnd(View view) {
        // swiping is cleared 100 ms after the gesture ends, so a click that comes with the end of
        // a swipe is ignored.
        view.postDelayed(() -> resetSwiping(), 100);
    }

    @Override
    public void onSwipeStart(View view) {
        swiping = true;
    }

    void setOpened(boolean opened) {
        this.opened = opened;
    }

    public void onItemClick() {
        // The listener is called only when canHandleClick allows it and a listener was given, and
        // it receives the last bound Event.
        if (canHandleClick()) {
            if (this.clickListener != null) {
                this.clickListener.onItemClick(this.event);
            }
        }
    }

    public void bindEvent(Event event) {
        if (event != null) {
            this.event = event;

            nameView.setText(event.getEventName());

            String city = event.getCity() == null ? "" : event.getCity().trim();
            String state = event.getState() == null ? "" : event.getState().trim();
            // City and state are joined with ", " only when both are non-empty. With neither
            // present, the address line and its icon are hidden.
            String address = city + (!city.isEmpty() && !state.isEmpty() ? ", " : "") + state;

            boolean hasAddr = !TextUtils.isEmpty(address);
            addressIcon.setVisibility(hasAddr ? View.VISIBLE : View.GONE);
            addressView.setVisibility(hasAddr ? View.VISIBLE : View.GONE);
            addressView.setText(address);

            String[] date = formatDate(event.getEventDate());
            if (date != null && date.length >= 3) {
                monthView.setText(date[0]);
                dayView.setText(date[1]);
                yearView.setText(date[2]);
            }

            setDateEnabled(Event.EventRegStatus.REG_OPEN == event.getEventRegStatus());

            // Swipe setup runs on the first bind only. updateOpenedState then reads the manager
            // for the position now being bound.
            setupSwipe();
            updateOpenedState();
        }
    }
}
