/*
 * Builds event-search queries and sends them through AS3Client. Both public search methods go
 * through callSearchEvents. It chooses a normal or a special parameter set, wraps the result in an
 * EventSearchRequest with a fixed retry policy and queues it. It then returns the request so the
 * caller can hold or cancel it. The Dispatcher setup and clear hooks do nothing here.
 */
package com.pelvivio.aps.runner.model.dispatchers;

import app.runner.Account;
import app.runner.GuestAccount;

import android.text.TextUtils;

import com.pelvivio.as3client.AS3Client;
import com.pelvivio.as3client.parameters.ApiParameters;
import com.pelvivio.as3client.parameters.EventPassthroughParameters;

import app.request.EventSearchRequest;

public class A3Dispatcher extends Dispatcher {
	
	/**
	 * An eager singleton: the private constructor allows only this one instance.
	 */
	private static A3Dispatcher instance = new A3Dispatcher();
	
	private A3Dispatcher() {
		
	}
	
	public static A3Dispatcher getInstance() {
		return instance;
	}
	
	/**
	 * Search A3 Events around the given location.
	 */

	private EventSearchRequest callSearchEvents(final int pageNumber, final String filter, final String specialQuery, final String query, final String location,
														 final boolean isLatLonSearch, final String startDate, final String eventId, final Integer radiusValue,
														 final boolean includeVirtualEvents, final String sort,
														 EventSearchRequest.ResponseListener listener,
														 com.android.volley.Response.ErrorListener errorListener) {

		ApiParameters.ApiParametersBuilder param;

		// A guest always gets normal parameters with the page shifted up by one, and any special
		// query is ignored. A signed-in user gets normal parameters with the page unchanged unless
		// specialQuery is non-empty. For pageNumber 1, a guest sends current_page 2 and a
		// signed-in normal search sends 1.
		if (!GuestAccount.getInstance().isSignedIn()) {
			param = buildNormalParam(filter, location, query, radiusValue, startDate, eventId, sort, pageNumber + 1, isLatLonSearch, includeVirtualEvents);
		} else {
			param = TextUtils.isEmpty(specialQuery) ? buildNormalParam(filter, location, query, radiusValue, startDate, eventId, sort, pageNumber, isLatLonSearch, includeVirtualEvents) :
					buildSpecialParam(filter, specialQuery, location, startDate, isLatLonSearch);
		}

		EventSearchRequest request = new EventSearchRequest(param.build(), listener, errorListener);
		// Volley waits 6000 ms, retries once, and with a multiplier of 1.0 the retry's timeout
		// grows to 12000 ms.
		request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(6000, 1, 1.0F));
		AS3Client.addRequest(request);

		return request;
	}

	/**
	 * A page holds 30 results. The sort falls back to "distance" when it is null or empty, and the
	 * filter is sent as the app name.
	 */
	private ApiParameters.ApiParametersBuilder buildNormalParam(
			final String filter, final String location, final String query, final Integer radiusValue,
																final String startDate,
			final String eventId, final String sort, final int pageNumber, final boolean isLatLonSearch,
			final boolean includeVirtualEvents) {

		ApiParameters.ApiParametersBuilder param = new EventPassthroughParameters.EventPassthroughParametersBuilder()
				.addAppName(filter)
				.addIntParam("apiVersion", 3)
				.addParam("query", query)
				.addIntParam("current_page", pageNumber)
				.addIntParam("per_page", 30)
				.addParam("sort", TextUtils.isEmpty(sort) ? "distance" : sort)
				.addParam("start_date", startDate)
				.addBooleanParam("registerable_only", true)
				.addParam("exists", "asset.registrationUrlAdr")
				.addBooleanParam("exclude_children", true)
				.addParam("sourceSystem.legacyGuid", "NOT ce4575d6-9e48-54af-e043-4311770a1f6e")
				.addBooleanParam("include_virtual_events", includeVirtualEvents)
				.addParam("api_key", AS3Client.getApiKey()).setBaseUrl(AS3Client.getBaseUrl());

		// The id is added only when one is given; searchAdditionalEvents always passes null here.
		if (eventId != null) {
			param.addParam("id", eventId);
		}

		// A place name is sent as "near" together with a radius. Coordinates are sent as "lat_lon"
		// with no radius.
		if (!isLatLonSearch) {
			param.addParam("near", location);
			// "USA" forces a radius of 3000; otherwise the caller's value is used, or 100 if none
			// is given. For example, "Denver, CO" with a null radius gives 100.
			int radius = "USA".equals(location) ? 3000 : (radiusValue == null ? 100 : radiusValue);
			param.addIntParam("radius", radius);
		} else {
			param.addParam("lat_lon", location);
		}
		return param;
	}

	/**
	 * Special parameters send no text query or radius and always ask for page 1. Only the page
	 * size and a fixed filter change with the kind of special query.
	 */
	private ApiParameters.ApiParametersBuilder buildSpecialParam(final String filter, final String specialQuery, final String location,
																 final String startDate, final boolean isLatLonSearch) {

		ApiParameters.ApiParametersBuilder param = new EventPassthroughParameters.EventPassthroughParametersBuilder()
				.addAppName(filter) //no query, only filter
				.addIntParam("apiVersion", 3)
				.addIntParam("current_page", 1)
				.addParam("start_date", startDate)
				.addBooleanParam("registerable_only", true)
				.addParam("exists", "asset.registrationUrlAdr")
				.addBooleanParam("exclude_children", true)
				.addParam("api_key", AS3Client.getApiKey()).setBaseUrl(AS3Client.getBaseUrl());
		// A special query for which Account.isRunicornName returns true yields 30 results limited
		// to a fixed organization name. Any other special query yields a single result limited to
		// a fixed interest name.
		if (Account.isRunicornName(specialQuery)) {
			param.addParam("sort", "distance").addIntParam("per_page", 30)
					.addParam("organization.organizationName", "The Color Run");
		} else {
			param.addParam("sort", "distance").addIntParam("per_page", 1)
					.addParam("meta_interest_name", "Special K");
		}

		if (!isLatLonSearch) {
			param.addParam("near", location);
		} else {
			param.addParam("lat_lon", location);
		}
		return param;
	}
	
	/**
	 * Always starts at page 1, with no text query and no event id. This is the only path that can
	 * reach buildSpecialParam.
	 */
	public EventSearchRequest searchAdditionalEvents(final String filter,
													 final String specialQuery, final String location, final boolean isLatLonSearch,
													 final String startDate,
													 final Integer radiusValue,
													 final boolean includeVirtualEvents, final String sort,
													 EventSearchRequest.ResponseListener listener,
													 com.android.volley.Response.ErrorListener errorListener ) {

		return callSearchEvents(1, filter, specialQuery, null, location, isLatLonSearch, startDate, null, radiusValue, includeVirtualEvents, sort, listener, errorListener);
	}

	/**
	 * specialQuery is passed as null, so a signed-in user always gets normal parameters from this
	 * method.
	 */
	public EventSearchRequest searchEvents(final int pageNumber, final String filter,
										   final String query, final String location, final boolean isLatLonSearch,
										   final String startDate, final String eventId,
										   final Integer radiusValue, final boolean includeVirtualEvents,
										   final String sort,
										   EventSearchRequest.ResponseListener listener,
										   com.android.volley.Response.ErrorListener errorListener ) {

		return callSearchEvents(pageNumber, filter, null, query, location, isLatLonSearch, startDate, eventId, radiusValue, includeVirtualEvents, sort, listener, errorListener);
	}

	@Override
	protected void clearAPIs() {
		//do nothing
	}

	@Override
	protected void setupAPIs(boolean fromLogin) {
		//do nothing
	}
}
