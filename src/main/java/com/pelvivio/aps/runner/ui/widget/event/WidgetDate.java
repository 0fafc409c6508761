/*
 * Fragment showing one labelled date that the user can tap to add to the device calendar.
 * newInstance packs the label, display text, icon and a parcelable calendar entry into arguments,
 * and onViewCreated binds them and builds the loader callbacks. A tap checks calendar permissions:
 * with both read and write it adds the entry unless eventAdded says it exists, otherwise it
 * requests the missing permission. When a permission result arrives with read granted, loadEvents
 * queries the calendar for events with the same title, sets eventAdded from the result and retries
 * the add.
 */
package com.pelvivio.aps.runner.ui.widget.event;

import androidx.loader.app.LoaderManager;

import android.Manifest;
import android.app.AlertDialog;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

import app.analytics.PermissionHelper;

import aps.runner.user.UserSession;

import androidx.loader.content.Loader;

import app.logging.Logger;

import com.pelvivio.aps.runner.utils.ActiveCalenderHelper;
import com.pelvivio.aps.tenk.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date time of {@code Event} to a display in the event detail with a clickable date to add to the Calendar
 */
public class WidgetDate extends Fragment {

    /**
     * View references bound in onViewCreated; null before it.
     */
    private TextView labelView;
    private TextView dateView;
    private ImageView iconView;
    /**
     * Read from the arguments in onViewCreated; supplies the loader's query title, the entry to
     * add and the time shown in messages.
     */
    private ActiveCalenderHelper.CalendarEvent calendarEvent;

    /**
     * Latest dialog shown, kept so onDestroyView can dismiss it.
     */
    private AlertDialog dialog = null;
    /**
     * Created by initLoader in onViewCreated; loadEvents relies on it being set.
     */
    private LoaderManager.LoaderCallbacks loaderCallbacks;
    /**
     * True once the calendar query finds an event with the same title or an add succeeds; while
     * true, a tap shows the already-exists dialog instead of adding again.
     */
    private boolean eventAdded;
    /**
     * Limits loadEvents to one read-permission request per view; initLoader resets it.
     */
    private boolean loaderRequested;
    /**
     * Set when loadEvents starts the calendar query, so only that query's result tries the add.
     */
    private boolean addRequested;

    /**
     * Parcelable carrier for the calendar entry so it can live in the fragment arguments.
     */
    private static class EventCalendar implements ActiveCalenderHelper.CalendarEvent, Parcelable {

        public static final Parcelable.Creator<EventCalendar> CREATOR = new Parcelable.Creator<EventCalendar>() {
            public EventCalendar createFromParcel(Parcel in) {
                return new EventCalendar(in);
            }

            public EventCalendar[] newArray(int size) {
                return new EventCalendar[size];
            }
        };

        private String title;
        private Date date;
        private String description;

        public EventCalendar(String title, Date date, String description) {
            this.title = title;
            this.date = date;
            this.description = description;
        }

        /**
         * Reads in exactly the order writeToParcel writes: title, time as a long, description. A
         * stored -1 restores a null date.
         */
        protected EventCalendar(Parcel in) {
            this.title = in.readString();
            long t = in.readLong();
            this.date = t == -1 ? null : new Date(t);
            this.description = in.readString();
        }

        @Override
        public String getTitle() {
            return title;
        }

        @Override
        public String getDescription() {
            return description;
        }

        @Override
        public Date getDate() {
            return date;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.title);
            // A null date is written as -1 so the long slot is always present and the following
            // string stays aligned.
            dest.writeLong(this.date != null ? this.date.getTime() : -1);
            dest.writeString(this.description);
        }
    }
    // Adds the event to the calendar and reports the result to the user
    private void addToCalendar(ActiveCalenderHelper.CalendarEvent event) {
        // Maps each helper result to feedback. EXCEPTION and EMPTY_EVENT share a generic error
        // dialog, EXITS reports the existing entry, and NO_ACCOUNT and INVALID_TIME get their own
        // dialogs. Only SUCCESS shows a toast and sets eventAdded; any other result shows nothing.
        ActiveCalenderHelper.AddCalendarResults results = ActiveCalenderHelper.addToCalendar(event, getContext());
        // Used only by the success branch; an empty string selects the message without a time.
        String timeText = formatEventTime();
        if (results == ActiveCalenderHelper.AddCalendarResults.EXCEPTION
                || results == ActiveCalenderHelper.AddCalendarResults.EMPTY_EVENT) {
            showDialog(getString(R.string.account_add_calendar_error_title),
                    getString(R.string.account_add_calendar_error_content));
        } else if (results == ActiveCalenderHelper.AddCalendarResults.EXITS) {
            showAlreadyExistsDialog();
        } else if (results == ActiveCalenderHelper.AddCalendarResults.NO_ACCOUNT) {
            showDialog(R.string.account_no_account_found_for_calendar_dialog_title,
                    R.string.account_no_account_found_for_calendar_dialog_message);
        } else if (results == ActiveCalenderHelper.AddCalendarResults.INVALID_TIME) {
            showDialog(getResources().getString(R.string.account_time_format_invalid_dialog_title),
                    getResources().getString(R.string.account_time_format_invalid_dialog_message));
        } else if (results == ActiveCalenderHelper.AddCalendarResults.SUCCESS) {
            String msg;
            msg = getString(R.string.account_add_to_calender_successfully);
            if (!TextUtils.isEmpty(timeText)) {
                msg = getString(R.string.account_add_to_calender_successfully_time, timeText);
            }
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
            // Makes a second tap report the existing entry rather than add a duplicate.
            eventAdded = true;
        }
    }

    private void initLoader() {
        // Runs per view creation, so a recreated view forgets earlier query results and permission
        // requests.
        eventAdded = false;
        loaderRequested = false;
        loaderCallbacks = new LoaderManager.LoaderCallbacks() {
            @Override
            public void onLoadFinished(Loader loader, Object data) {
                onCursorLoaded(loader, (Cursor) data);
            }

            @Override
            public void onLoaderReset(Loader loader) {

            }

            public void onCursorLoaded(Loader loader, Cursor data) {
                // Any matching row counts as already added; a null cursor counts as not added.
                eventAdded = data != null && data.getCount() > 0;
                // Only a delivery following loadEvents tries the add; the flag is cleared first,
                // so later deliveries of the same loader only refresh eventAdded.
                if (addRequested) {
                    addRequested = false;
                    checkPermissionsAndAdd();
                }
            }

            @Override
            public Loader onCreateLoader(int id, Bundle args) {
                // Matches by exact title among rows not marked deleted, so any event with the same
                // title counts as existing.
                String[] selectionArgs = { calendarEvent.getTitle() };
                // Null projection returns all columns, though only the row count is used.
                return new androidx.loader.content.CursorLoader(getContext(),
                        Uri.parse("content://com.android.calendar/events"), null, // projection,
                        "title = ? and deleted != 1", selectionArgs, null);
            }
        };
    }

    /**
     * Abbreviated month, two-digit day, four-digit year and 24-hour time in US English. Any
     * failure, such as a null entry or date, yields an empty string, which callers treat as no
     * time to show.
     */
    private String formatEventTime() {
        String eventTimeText;
        try {
            SimpleDateFormat eventDate = new SimpleDateFormat("MMM dd, yyyy HH:mm", Locale.US);
            eventTimeText = eventDate.format(calendarEvent.getDate());
        } catch (Exception e) {
            eventTimeText = "";
        }
        return eventTimeText;
    }

    private void onDateClicked(View v) {
        checkPermissionsAndAdd();
    }

    /**
     * Data goes into arguments rather than fields so the framework can recreate the fragment with
     * the same values.
     */
    public static WidgetDate newInstance(String labelText, String dateText, @DrawableRes int dateIcon,
                                         String eventTitle, Date eventDate, String eventDesc) {

        WidgetDate frag = new WidgetDate();

        Bundle bundle = new Bundle();
        bundle.putParcelable(WidgetDate.Arguments.EVENT_CALENDAR, new EventCalendar(eventTitle, eventDate, eventDesc));
        bundle.putInt(WidgetDate.Arguments.DATE_ICON, dateIcon);
        bundle.putString(WidgetDate.Arguments.DATE_LABEL, labelText);
        bundle.putString(WidgetDate.Arguments.DATE_TEXT, dateText);
        frag.setArguments(bundle);
        return frag;
    }

    /**
     * Read permission is requested first, and write only once read is held. A request adds nothing
     * by itself; the add is retried from the permission result through loadEvents.
     */
    private void checkPermissionsAndAdd() {
        boolean hasReadPermission = PermissionHelper.hasReadCalendarPermission(getContext());
        boolean hasWritePermissions = PermissionHelper.hasWriteCalendarPermission(getContext());
        if (hasReadPermission && hasWritePermissions) {
            if (!eventAdded) {
                addToCalendar(calendarEvent);
            } else {
                showAlreadyExistsDialog();
            }
        } else if (hasReadPermission) {
            PermissionHelper.requestWriteCalendarPermission(this);
        } else {
            PermissionHelper.requestReadCalendarPermission(this);
        }
    }

    private void bindArguments(String labelText, String dateText, @DrawableRes int dateIcon) {
        labelView.setText(labelText);
        dateView.setText(dateText);
        iconView.setImageResource(dateIcon);
    }

    private void showAlreadyExistsDialog() {
        String timeText = formatEventTime();
        String warnMsg = getString(R.string.account_event_existed_in_calender_dialog_message);
        if (!TextUtils.isEmpty(timeText)) {
            warnMsg = getString(R.string.account_event_existed_in_calender_dialog_message_add_time, timeText);
        }
        showDialog(getString(R.string.account_event_existed_in_calender_dialog_title), warnMsg);
    }

    /**
     * With read permission, marks the add as requested and restarts loader 10 so a fresh query
     * runs even if one ran before. Without it, requests read permission at most once per view.
     */
    protected void loadEvents() {
        if (PermissionHelper.hasReadCalendarPermission(getContext())) {
            addRequested = true;
            getLoaderManager().restartLoader(10, null, loaderCallbacks);
        } else {
            if (!loaderRequested) {
                loaderRequested = true;
                PermissionHelper.requestReadCalendarPermission(this);
            }
        }
    }

    public void showDialog(String title, String msg) {
        // Once detached there is no activity to host the dialog.
        if (isDetached())
            return;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(msg)
                .setCancelable(true)
                .setNegativeButton(R.string.dialog_ok, (dialog, id) -> dialog.cancel());

        // Overwrites the field without dismissing an earlier dialog; only the latest one is
        // dismissed in onDestroyView.
        dialog = builder.create();
        dialog.setTitle(title);
        dialog.show();
    }

    public void showDialog(@StringRes int title, @StringRes int msg) {
        showDialog(getResources().getString(title), getResources().getString(msg));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.widget_event_date, container, false);
    }

    @Override
    public void onDestroyView() {
        // Keeps a showing dialog from outliving the fragment's view.
        if(dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
        super.onDestroyView();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 252 is handled, and only while the fragment still has a context.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Handling permissions changed on runtime
        if (getContext() == null || requestCode != 252) {
            return;
        }

        // loadEvents rechecks existing entries and then retries the add, which asks for write
        // permission if it is still missing.
        if (PermissionHelper.hasReadCalendarPermission(getContext())) {
            Logger.d(Manifest.permission.READ_CALENDAR, "require permission to reload calendar", UserSession.getDisplayName());
            loadEvents();
        }

        // Write permission alone only logs here; the add waits for the next tap or query result.
        if (PermissionHelper.hasWriteCalendarPermission(getContext())) {
            Logger.d(Manifest.permission.WRITE_CALENDAR, "require permission to reload calendar", UserSession.getDisplayName());
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        labelView = (TextView) view.findViewById(R.id.tv_label_name);
        dateView = (TextView) view.findViewById(R.id.tv_date);
        iconView = (ImageView) view.findViewById(R.id.iv_date_icon);
        dateView.setOnClickListener(v -> onDateClicked(v));

        // Arguments are expected from newInstance; without them calendarEvent stays null and the
        // views keep the text the layout defines.
        Bundle bundle = getArguments();
        if (bundle != null) {
            calendarEvent = bundle.getParcelable(Arguments.EVENT_CALENDAR);
            bindArguments(bundle.getString(Arguments.DATE_LABEL), bundle.getString(Arguments.DATE_TEXT),
                    bundle.getInt(Arguments.DATE_ICON));
        }
        // Built after calendarEvent is read because the loader query uses its title.
        initLoader();
    }

    /**
     * Bundle keys shared by newInstance and onViewCreated.
     */
    private interface Arguments {
        String EVENT_CALENDAR = "args.event.calendar";
        String DATE_ICON = "args.event.date_icon";
        String DATE_LABEL = "args.event.date_label";
        String DATE_TEXT = "args.event.date_text";
    }
}
