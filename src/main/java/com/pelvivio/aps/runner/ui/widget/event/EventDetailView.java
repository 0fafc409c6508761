/*
 * Builds a vertical event detail screen from an Event. setEvent first removes whatever an earlier
 * call added, then appends a header and, in a fixed order, date, closing date, photos,
 * description, map and organizer sections, each only when the event has data for it. Plain
 * sections are child views added directly. Date, photo and map sections are fragments placed in
 * new FrameLayout containers and tracked in addedFragments so the next setEvent can remove them.
 * Fragment work goes through the activity's support fragment manager, so setParentActivity must be
 * called before setEvent whenever a fragment section is added or removed.
 */
package com.pelvivio.aps.runner.ui.widget.event;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.ui.event.MapFragment2;
import app.ui.event.PhotoGalleryFragment;

import com.pelvivio.aps.tenk.R;
import com.pelvivio.as3client.domain.Event;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Simple Event Detail widget for Event
 */
public class EventDetailView extends LinearLayout {

    /**
     * Section dates use the full weekday and month names, a two-digit day and a four-digit year,
     * always in US English whatever the device locale; one formatter is shared by every instance.
     */
    private static final DateFormat dateFormat = new SimpleDateFormat("EEEE, MMMM dd, yyyy", Locale.US);

    /**
     * Source of the fragment manager; null until setParentActivity, yet addFragment and
     * clearWidgets dereference it.
     */
    private AppCompatActivity activity;

    /**
     * Fragments added by the current setEvent call, kept so clearWidgets can remove them in one
     * transaction before their containers are dropped.
     */
    private final List<Fragment> addedFragments = new ArrayList<>();

    public EventDetailView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EventDetailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    /**
     * Creates a FrameLayout with containerId and appends it after the views already added, so the
     * fragment lands in its section's place; it then commits an add into that id.
     * commitAllowingStateLoss avoids an exception when the activity state is already saved, at the
     * cost that the add may not be restored. Each section passes its own id so fragments in one
     * view never share a container.
     */
    private void addFragment(Fragment fragment, int containerId) {
        FragmentManager fm = activity.getSupportFragmentManager();
        View container = new FrameLayout(getContext());
        container.setId(containerId);
        addView(container);
        fm.beginTransaction()
                .add(containerId, fragment)
                .commitAllowingStateLoss();
        addedFragments.add(fragment);
    }

    private void addDivider() {
        // Density converts dp to pixels; at density 2.0 the divider is 2 px tall with 36 px side
        // margins.
        float scale = getContext().getResources().getDisplayMetrics().density;
        View divider = new View(getContext());
        divider.setBackgroundResource(R.color.event_details_divider);
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(scale, 1));
        int margin = dpToPx(scale, 18);
        layoutParams.setMargins(margin, 0, margin, 0);
        addView(divider, layoutParams);
    }

    private String formatDate(Date date) {
        return dateFormat.format(date);
    }

    private void clearWidgets() {
        // Skipping the transaction when nothing was added means a view that only ever had plain
        // sections can be cleared without an activity.
        if (!addedFragments.isEmpty()) {
            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
            for (Fragment fragment : addedFragments) {
                ft.remove(fragment);
            }
            ft.commitAllowingStateLoss();
            addedFragments.clear();
        }
        // Runs after the fragment removal is committed, dropping dividers, plain widgets and the
        // now-empty containers.
        removeAllViews();
    }

    private void addMapWidget(Event event) {
        String lat = event.getLatitude();
        String lng = event.getLongitude();
        String address = event.getEventAddress();
        String city = event.getCity();
        String state = event.getState();

        // The map is added when any one of address, city or state is non-empty. Latitude and
        // longitude alone do not add it, and it needs both of them.
        if ((!TextUtils.isEmpty(address)
                || !TextUtils.isEmpty(city)
                || !TextUtils.isEmpty(state)) && !TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lng)) {
            addDivider();
            // Coordinates are parsed here; a non-numeric latitude or longitude throws
            // NumberFormatException out of setEvent, after the earlier sections and this divider
            // were already added.
            addFragment(MapFragment2.newInstance(address, city, state, Double.parseDouble(lat), Double.parseDouble(lng)), R.id.event_widget_container_map);
        }
    }

    private void addDescriptionWidget(Event event) {
        String desc;
        // Falls back to the event info only when the description is null or empty; if both are
        // empty, neither the divider nor the section is added.
        desc = TextUtils.isEmpty(event.getEventDescription()) ? event.getEventInfo() : event.getEventDescription();
        if (TextUtils.isEmpty(desc)) {
            return;
        }
        addDivider();
        WidgetContent.create(getContext(), this, "ABOUT THIS EVENT", desc);
    }

    private void addDateWidget(Event event) {
        Date date = event.getEventDate();
        // Without an event date the date section and its divider are skipped entirely.
        if (date != null) {
            addDivider();
            String label = formatDate(date);
            // The calendar title is just the event name, and the calendar description joins the
            // name and the formatted label with " - ".
            addFragment(WidgetDate.newInstance("DATE", label, R.drawable.ic_date_event, event.getEventName(),
                            date, String.format("%s - %s", event.getEventName(), label)),
                    R.id.event_widget_container_date);
        }
    }

    private void addOrganizerWidget(Event event) {
        String orgName = event.getOrganizationName();
        String orgUrl = event.getOrganizationUrl();

        // Depends only on the name; a null or invalid URL still shows the section, and
        // WidgetOrganizer then hides the link row.
        if (!TextUtils.isEmpty(orgName)) {
            addDivider();
            WidgetOrganizer.create(getContext(), this, orgName, orgUrl);
        }
    }

    private void addPhotosWidget(Event event) {
        List<String> photoUrls = event.getAssetImages();
        // Null and empty image lists both skip the gallery.
        if (photoUrls != null && photoUrls.size() > 0) {
            addDivider();
            addFragment(PhotoGalleryFragment.newInstance(photoUrls), R.id.event_widget_container_photo);
        }
    }

    private void addClosingDateWidget(Event event) {
        Date date = event.getEventCloseDate();
        if (date != null) {
            String label = formatDate(date);
            // Same pattern as the date section, using the registration close date; the calendar
            // title appends " Registration Closing Date" to the event name.
            String calTitle = String.format("%s Registration Closing Date", event.getEventName());
            addDivider();
            addFragment(WidgetDate.newInstance("REGISTRATION CLOSING DATE", label, R.drawable.ic_date_registration,
                            calTitle, date, String.format("%s, Registration closing data %s", event.getEventName(), label)),
                    R.id.event_widget_container_closing_date);
        }
    }

    private void addHeaderWidget(Event event) {
        String imgUrl = event.getEventImageURL();
        String name = event.getEventName();
        // The header is always added, first and without a divider, even when the name and image
        // URL are null.
        WidgetHeader.create(getContext(), this, name, imgUrl);
    }

    /**
     * Rounds to the nearest pixel for positive values: 18 dp at density 1.5 gives 27.0 + 0.5, so
     * 27; at density 1.75 it gives 31.5 + 0.5, so 32.
     */
    protected int dpToPx(float scaledDensity, int dp) {
        return (int) ((dp * scaledDensity) + 0.5f);
    }

    /**
     * Replaces everything shown for the previous event. The order of the calls below is the
     * top-to-bottom order on screen, and every section except the header starts with its own
     * divider, so dividers only separate sections that are shown.
     */
    public void setEvent(Event event) {
        clearWidgets();
        addHeaderWidget(event);
        addDateWidget(event);
        addClosingDateWidget(event);
        addPhotosWidget(event);
        addDescriptionWidget(event);
        addMapWidget(event);
        addOrganizerWidget(event);
    }

    /**
     * Must be called before setEvent when the event has a date, closing date, photos or map data,
     * because those sections are fragments committed through this activity.
     */
    public void setParentActivity(AppCompatActivity activity) {
        this.activity = activity;
    }
}
