/*
 * Looks up one open-registration event for a sign-up dialog and exposes the outcome as a status
 * plus that event. searchTheSignUpEvent builds an event search request from the given filters and
 * queues it through AS3Client. The response or error listener then sets status and mOpeningEvent
 * and calls notifyViewModelChanged, so callers should read getStatus and getOpeningEvent after
 * that notification. destroy cancels the pending request and resets the status to NoOpenEvent.
 */
package com.pelvivio.aps.runner.ui.view.education.dialog.vm;

import android.content.Context;

import app.runner.Account;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.runner.model.data.events.SearchFilters;
import com.pelvivio.aps.tenk.R;
import com.pelvivio.as3client.AS3Client;
import com.pelvivio.as3client.domain.Event;
import com.pelvivio.as3client.parameters.ApiParameters;
import com.pelvivio.as3client.parameters.EventPassthroughParameters;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Calendar;

import app.bus.ViewModelBase;

import app.request.BaseRequest;
import app.request.EventSearchRequest;

import com.android.volley.DefaultRetryPolicy;

public class SignUpEventViewModel extends ViewModelBase {

    /**
     * Error follows a failed request and Found means an open-registration event was picked;
     * NoOpenEvent covers every other outcome and is also the initial and post-destroy state.
     */
    public enum Status {
        Error,
        NoOpenEvent,
        Found
    }

    private Status status;
    private Event mOpeningEvent;

    private EventSearchRequest mSearchRequest = null;

    public SignUpEventViewModel()  {
        // Initializes AS3Client with the app's request queue and configured environment before any
        // search is queued.
        AS3Client.initialize(RunnerAndroidApplication.getRequestQueue(), RunnerAndroidApplication.getConfigEnvironment().toString());
        status = Status.NoOpenEvent;
    }

    private BaseRequest.ErrorListener esErrorHandler = new BaseRequest.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            status = Status.Error;
            notifyViewModelChanged();
        }
    };

    private EventSearchRequest.ResponseListener esResponseHandler = new EventSearchRequest.ResponseListener() {
        @Override
        public void onResponse(ArrayList events) {
            // Cleared first so that a response with no open event never leaves an earlier event in
            // place.
            mOpeningEvent = null;

            if ((events != null) && (events.size() != 0)) {
                Event first = null;
                // Takes the first event, in response order, whose registration status is REG_OPEN;
                // for example, for [closed, open A, open B] it picks A and sets Found.
                for (Object item : events) {
                    Event e = (Event) item;
                    if (Event.EventRegStatus.REG_OPEN.equals(e.getEventRegStatus())) {
                        first = e;
                        break;
                    }
                }
                if (first != null) {
                    mOpeningEvent = first;
                    status = Status.Found;
                } else {
                    status = Status.NoOpenEvent;
                }

            } else {
                status = Status.NoOpenEvent;
            }

            notifyViewModelChanged();
        }
    };

    private EventSearchRequest callEventSearch(Context context, SearchFilters searchFilters) {

        // asking for events starting 6 to 18 weeks from now
        String dateRange;
        {
            final String PATTERN = "%s..%s";
            Calendar cal = Calendar.getInstance();
            // Starting from now, adds 42 days for the start date and then 84 more for the end
            // date, which lands 126 days out; both dates are formatted with Account.dateFormat and
            // joined as start..end.
            cal.add(Calendar.DAY_OF_MONTH, 6*7);
            final String date = Account.dateFormat.format(cal.getTime());
            cal.add(Calendar.DAY_OF_MONTH, 12*7);
            final String date2 = Account.dateFormat.format(cal.getTime());
            dateRange = String.format(PATTERN, date, date2);
        }

        String location = searchFilters.getLocationSearchKey();
        int radius = searchFilters.getRadiusSearchKey();
        boolean virtualEvent = searchFilters.isIncludeVirtual();
        String orderBy = searchFilters.getSortBySearchKey();

        // Requests the first page of up to 30 registerable events in that start-date window,
        // sorted by the filter's sort key, limited to events with a registration URL and excluding
        // child events.
        ApiParameters.ApiParametersBuilder params = new EventPassthroughParameters.EventPassthroughParametersBuilder()
                .addAppName(context.getString(R.string.app_name))
                .addIntParam("apiVersion", 3)
                .addParam("query",
                        context.getString(R.string.find_more_events_key))
                .addIntParam("current_page", 1) // first page
                .addIntParam("per_page", 30)
                .addParam("sort", orderBy)
                .addParam("start_date", dateRange)
                .addBooleanParam("registerable_only", true)
                .addBooleanParam("include_virtual_events", virtualEvent)
                .addParam("exists", "asset.registrationUrlAdr")
                .addBooleanParam("exclude_children", true)
                .addParam("sourceSystem.legacyGuid", "NOT ce4575d6-9e48-54af-e043-4311770a1f6e")
                .addParam("api_key", AS3Client.getApiKey()).setBaseUrl(AS3Client.getBaseUrl());

        params.addParam("near", location);
        params.addIntParam("radius", radius);

        EventSearchRequest searchRequest = new EventSearchRequest(params.build(), esResponseHandler, esErrorHandler);
        // Volley retry policy with a 6000 ms timeout, one retry and a backoff multiplier of 1, so
        // the retry also waits 6000 ms.
        searchRequest.setRetryPolicy(new DefaultRetryPolicy(6000, 1, 1f));

        AS3Client.addRequest(searchRequest);
        return searchRequest;
    }

    public void destroy() {
        if (mSearchRequest != null) {
            mSearchRequest.cancel();
            mSearchRequest = null;
        }
        mOpeningEvent = null;
        status = Status.NoOpenEvent;
    }

    public Event getOpeningEvent() {
        return mOpeningEvent;
    }

    public Status getStatus() {
        return status;
    }

    public void searchTheSignUpEvent(Context context, SearchFilters searchParams) {
        // Keeps the queued request so that destroy can cancel it.
        mSearchRequest = callEventSearch(context, searchParams);
    }
}
