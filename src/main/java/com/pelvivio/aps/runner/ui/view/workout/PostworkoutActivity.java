/*
 * Decides, from the EXTRA_POST_TYPE intent extra, whether to close at once, show an app promotion,
 * or search for an upcoming registerable event near the user's saved search location. On the
 * search path, onCreate calls startEventSearch. That method searches right away when the saved
 * filters already hold a location. Otherwise it asks a LocationResolver for one and waits for
 * onEvent to arrive on the event bus. The search's listeners either hand the result list to
 * showEventDetails or post ERROR_SEARCH to the main-thread handler, which shows the no-events
 * panel. A missing network posts ERROR_CONNECTIVITY, which also opens a dialog. The pending
 * searchRequest and any errorDialog are released in onDestroy.
 */
package com.pelvivio.aps.runner.ui.view.workout;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.runner.model.data.events.SearchFilterManager;
import com.pelvivio.aps.runner.model.data.events.SearchFilters;
import com.pelvivio.aps.runner.ui.view.base.RunnerCompatBaseActivity;
import com.pelvivio.aps.runner.ui.view.event.EventDetailActivity;
import com.pelvivio.aps.tenk.R;
import com.pelvivio.as3client.AS3Client;
import com.pelvivio.as3client.domain.Event;
import com.pelvivio.as3client.parameters.ApiParameters;
import com.pelvivio.as3client.parameters.EventPassthroughParameters;
import com.android.volley.VolleyError;

import app.events.MessageEvent;
import app.location.LocationResolver;
import com.android.volley.DefaultRetryPolicy;
import app.request.BaseRequest.ErrorListener;
import app.request.EventSearchRequest;
import app.request.EventSearchRequest.ResponseListener;
import app.runner.Account;
import app.utils.ShareUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Shown after a workout: either offers an upcoming event near the user's search location
 * or promotes the app.
 */
public class PostworkoutActivity extends RunnerCompatBaseActivity {
    /**
     * Values of the EXTRA_POST_TYPE extra; 0 is also the default when the extra is absent, and
     * onCreate then finishes at once.
     */
    private static final int POSTWORKOUT_NOTSHOWN = 0;
    private static final int POSTWORKOUT_SHOW5K = 1;
    private static final int POSTWORKOUT_SHOWAPP = 2;
    /**
     * Message codes for the handler; both hide progress and show the no-events panel, and only
     * ERROR_CONNECTIVITY adds a dialog.
     */
    private static final int ERROR_CONNECTIVITY = 1;
    private static final int ERROR_SEARCH = 2;
    /**
     * Fixed US locale, so month abbreviations stay English whatever the device language; the
     * pattern gives a short month name, a two-digit day and a four-digit year.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("MMM dd, yyyy", Locale.US);
    private int postType = POSTWORKOUT_NOTSHOWN;
    private SearchFilters searchFilters;
    private View progressView;
    private AlertDialog errorDialog;
    /**
     * Guards onEvent so that only the first MessageEvent after requestLocation starts a search;
     * requestLocation resets it to false.
     */
    private boolean locationRequested;
    private boolean locationAvailable = false;
    /**
     * Raw list from the search response; showEventDetails casts its elements to Event.
     */
    private ArrayList events;
    /**
     * Kept only so onDestroy can cancel a search that is still in flight.
     */
    private EventSearchRequest searchRequest = null;

    /**
     * Bound to the main looper, so the dialog and view changes below run on the UI thread from
     * wherever a message is posted.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Skips all UI work once the activity is closing, so no dialog is shown on a window
            // that is going away.
            if (PostworkoutActivity.this.isFinishing()) {
                // PostworkoutActivity finishing, ignore command.
            } else {
                // Dismisses any earlier error dialog first, so at most one is shown at a time.
                if (errorDialog != null) {
                    errorDialog.dismiss();
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(PostworkoutActivity.this);

                // Any other message code falls through and changes nothing.
                switch (msg.what) {
                    case ERROR_CONNECTIVITY:
                        setProgressVisible(false);
                        showNoEventsView();

                        builder.setTitle(getResources().getString(R.string.no_network_connection_title));
                        builder.setMessage(getResources().getString(R.string.no_network_connection_message));
                        builder.setPositiveButton(android.R.string.ok, null);

                        errorDialog = builder.create();
                        errorDialog.show();
                        break;
                    case ERROR_SEARCH:
                        setProgressVisible(false);

                        showNoEventsView();
                        break;
                }
            }
        }
    };

    private final ErrorListener errorListener = error -> onSearchError(error);

    /**
     * A null or empty result goes through the handler exactly like a failure, so the user sees the
     * no-events panel.
     */
    private final ResponseListener responseListener = new ResponseListener() {
        @Override
        public void onResponse(ArrayList events) {
            setProgressVisible(false);

            if (events == null || events.size() == 0) {
                Message msg = handler.obtainMessage(ERROR_SEARCH);
                handler.sendMessage(msg);
            } else {
                // Stores the list in the field that showEventDetails reads.
                PostworkoutActivity.this.events = events;
                showEventDetails();
            }
        }
    };

    public PostworkoutActivity() {
    }

    /**
     * Registers this activity on the event bus so that the location result reaches onEvent.
     */
    @Override
    protected boolean useEventBus() {
        return true;
    }

    /**
     * Create the 5k search request.
     *
     * @return search request.
     */
    private EventSearchRequest createSearchRequest() {
        // Builds a start_date range from 42 days ahead to 126 days ahead, formatted with
        // Account.dateFormat and joined as "start..end".
        Object[] args = new Object[2];
        Calendar cal = Calendar.getInstance();

        cal.add(Calendar.DATE, 42);
        args[0] = Account.dateFormat.format(cal.getTime());

        // The calendar was already moved by 42 days, so adding 84 more puts the end date at 42 +
        // 84 = 126 days from today.
        cal.add(Calendar.DATE, 84);
        args[1] = Account.dateFormat.format(cal.getTime());

        // searchFilters must be set before this call; its location may still be empty if onEvent
        // found none.
        String location = searchFilters.getLocationSearchKey();
        String startDate = String.format("%s..%s", args);
        int radius = searchFilters.getRadiusSearchKey();
        boolean include_virtual = searchFilters.isIncludeVirtual();
        String sortBy = searchFilters.getSortBySearchKey();

        // Fixed query: page 1 of 30 results, registerable events that have a registration URL
        // only, child events excluded, and one source system excluded through the NOT value.
        ApiParameters.ApiParametersBuilder postworkoutBuilder = new EventPassthroughParameters.EventPassthroughParametersBuilder()
                .addAppName(getString(R.string.app_name))
                .addIntParam("apiVersion", 3)
                .addParam("query", getString(R.string.find_more_events_key))
                .addIntParam("current_page", 1)
                .addIntParam("per_page", 30)
                .addParam("sort", sortBy)
                .addParam("start_date", startDate)
                .addBooleanParam("registerable_only", true)
                .addBooleanParam("include_virtual_events", include_virtual)
                .addParam("exists", "asset.registrationUrlAdr")
                .addBooleanParam("exclude_children", true)
                .addParam("sourceSystem.legacyGuid", "NOT ce4575d6-9e48-54af-e043-4311770a1f6e")
                .setBaseUrl(AS3Client.getBaseUrl());

        postworkoutBuilder.addParam("near", location);

        postworkoutBuilder.addIntParam("radius", radius);

        EventSearchRequest request = new EventSearchRequest(postworkoutBuilder.build(),
                responseListener, errorListener);

        // 6000 ms timeout, one retry, and a backoff multiplier of 1.0, so the retry waits the same
        // 6 s.
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(6000, 1, 1.0f);
        request.setRetryPolicy(retryPolicy);

        // Sends the request as soon as it is built, so each call to this method starts a network
        // search.
        AS3Client.addRequest(request);

        return request;
    }

    /**
     * The error details are ignored; every failure ends in the same no-events panel.
     */
    private void onSearchError(VolleyError error) {
        setProgressVisible(false);
        Message msg = handler.obtainMessage(ERROR_SEARCH);
        handler.sendMessage(msg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.postworkout_layout);

        ImageView postworkoutImage = findViewById(R.id.ViewPostworkoutTopImage);
        // Picks one of two header images depending on whether the application reports itself
        // ready.
        if (RunnerAndroidApplication.isReady()) {
            postworkoutImage.setImageResource(R.drawable.postworkout_ad);
        } else {
            postworkoutImage.setImageResource(R.drawable.postworkout);
        }

        progressView = findViewById(R.id.progress_bar);

        // A missing extra yields POSTWORKOUT_NOTSHOWN, which closes the screen before anything is
        // shown.
        postType = getIntent().getIntExtra("EXTRA_POST_TYPE", POSTWORKOUT_NOTSHOWN);
        if (postType == POSTWORKOUT_NOTSHOWN) {
            finish();
        } else {
            switch (postType) {
                case POSTWORKOUT_SHOW5K:
                    startEventSearch();
                    break;
                case POSTWORKOUT_SHOWAPP:
                    showAppPromo();
                    break;
                // Any value other than the two known types also closes the screen.
                default:
                    finish();
            }
        }
    }

    private void showAppPromo() {
        findViewById(R.id.view10kApp).setVisibility(View.VISIBLE);

        findViewById(R.id.textViewGetTheApp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the app detail page: the resource string with the app's package name
                // appended. The activity then finishes so Back skips this screen.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.active_app_detail_page) + "com.pelvivio.aps.tenk"));
                startActivity(browserIntent);
                finish();
            }
        });

        findViewById(R.id.textViewGetAppNo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void startEventSearch() {
        setProgressVisible(true);

        // The client is initialized here, before any request can be built or queued.
        AS3Client.initialize(RunnerAndroidApplication.getRequestQueue(),
                RunnerAndroidApplication.getConfigEnvironment().toString());

        searchFilters = SearchFilterManager.getEventsFilters();

        // A location counts as available only when filters exist and already hold one; otherwise
        // the search waits for onEvent.
        locationAvailable = searchFilters != null && searchFilters.getLocation() != null;

        if (locationAvailable) {
            searchEvents();
        } else {
            requestLocation();
        }
    }

    private void showEventDetails() {
        Event signUpEvent = null;
        // Takes the first event in server sort order whose registration status is REG_OPEN.
        if (events != null && events.size() > 0) {
            for (Event event : (ArrayList<Event>) events) {
                if (Event.EventRegStatus.REG_OPEN.equals(event.getEventRegStatus())) {
                    signUpEvent = event;
                    break;
                }
            }
        }

        String location;
        String date;

        setProgressVisible(false);

        // When no event is open for registration, the no-events panel is shown even if the list
        // was not empty.
        if (signUpEvent == null) {
            showNoEventsView();
        } else {
            findViewById(R.id.view5kEvents).setVisibility(View.VISIBLE);

            String city = "";
            if (signUpEvent.getCity() != null) {
                city = signUpEvent.getCity().trim();
            }

            String state = "";
            if (signUpEvent.getState() != null) {
                state = signUpEvent.getState().trim();
            }

            String separator = "";
            // The comma appears only when both parts are present: a city with no state gives just
            // the city, and both give "City, State".
            if (!city.isEmpty() && !state.isEmpty()) {
                separator = ", ";
            }

            location = city + separator + state;
            date = "";

            ((TextView) findViewById(R.id.textViewEventName)).setText(signUpEvent.getEventName());
            ((TextView) findViewById(R.id.textViewEventLocation)).setText(location);

            // A null event date leaves the date text empty.
            if (signUpEvent.getEventDate() != null) {
                date = DATE_FORMAT.format(signUpEvent.getEventDate());
            }

            ((TextView) findViewById(R.id.textViewEventDate)).setText(date);

            // Effectively final copy so that the click listener can capture the chosen event.
            final Event finalSignUpEvent = signUpEvent;
            findViewById(R.id.textViewSignUp).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(PostworkoutActivity.this, EventDetailActivity.class);
                    // The flag tells the detail screen where it was opened from; the event travels
                    // serialized under the "event" key.
                    intent.putExtra("EXTRA_FROM_POST_WORKOUT", true);

                    Bundle b = new Bundle();
                    b.putSerializable("event", finalSignUpEvent);

                    intent.putExtras(b);

                    startActivity(intent);
                    // Finishes so that Back from the detail screen does not return here.
                    finish();
                }
            });

            findViewById(R.id.textViewSignNoThanks).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }
    }

    /**
     * Event-bus callback for the location lookup. The event's value is used only when the filters
     * hold no location yet. Otherwise the resolver's cached location is used when it is not empty.
     * If neither applies, the filters keep what they had. The search runs in every case, and any
     * new location is saved with the filters first.
     */
    public void onEvent(MessageEvent evt) {
        if (!locationRequested) {
            locationRequested = true;

            if (evt.hasValue() && TextUtils.isEmpty(searchFilters.getLocation())) {
                searchFilters.setLocation(evt.getValue());
                SearchFilterManager.saveFilters(searchFilters);
            } else if (!TextUtils.isEmpty(LocationResolver.getCachedLocation())) {
                searchFilters.setLocation(LocationResolver.getCachedLocation());
                SearchFilterManager.saveFilters(searchFilters);
            }

            locationAvailable = true;

            // Continue to next step.
            searchEvents();
        }
    }

    private void showNoEventsView() {
        findViewById(R.id.view5kNoEvents).setVisibility(View.VISIBLE);
        findViewById(R.id.viewDismiss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Clears the flag so that the next MessageEvent is handled by onEvent.
     */
    private void requestLocation() {
        locationRequested = false;
        LocationResolver locationResolver = new LocationResolver();
        locationResolver.requestLocation();
    }

    private void searchEvents() {
        // Query new set of events based on search filter from server.
        if (!ShareUtils.isNetworkAvailable(this)) {
            // With no network the search is skipped and the handler shows the connectivity dialog.
            Message msg = handler.obtainMessage(ERROR_CONNECTIVITY);
            handler.sendMessage(msg);
        } else {
            searchRequest = createSearchRequest();
        }
    }

    private void setProgressVisible(boolean visible) {
        progressView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDestroy() {
        // Cancels a search still in flight when the screen is destroyed.
        if (searchRequest != null) {
            searchRequest.cancel();
        }

        // Dismisses an open error dialog and drops the reference before the activity goes away.
        if (errorDialog != null) {
            errorDialog.dismiss();
            errorDialog = null;
        }

        super.onDestroy();
    }
}
