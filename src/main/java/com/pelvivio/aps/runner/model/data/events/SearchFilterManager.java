/*
 * Builds, resets, loads and saves event search filters, keeping them in a private
 * SharedPreferences file with one key per field. getDefaultEventsFilters and resetFilters apply
 * the same defaults and prefer the location cached by LocationResolver over
 * SearchFilters.DEFAULT_LOCATION. getEventsFilters reads the saved values, uses a fresh
 * SearchFilters' field values for any key not yet written, and then fills an empty location from
 * the cache. saveFilters writes all five fields and stores the sort order as its enum ordinal, so
 * reading it back depends on SortBy keeping its constant order.
 */
package com.pelvivio.aps.runner.model.data.events;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.pelvivio.aps.runner.RunnerAndroidApplication;

import app.location.LocationResolver;

public class SearchFilterManager {

    // Filter keys for SharedPreferences
    private static final String PREF_KEY_DATE_WITHIN = "pref_key_date_within";
    private static final String PREF_KEY_DISTANCE_RADIUS = "pref_key_distance_radius";
    private static final String PREF_KEY_INCLUDE_VIRTUAL = "pref_key_include_virtual";
    private static final String PREF_KEY_LOCATION = "pref_key_location";
    private static final String PREF_KEY_SORT_BY = "pref_key_sort_by";
    /**
     * This is the name of the preferences file itself, not a key inside it.
     */
    private static final String PREF_NAME_FILTER = "pref_name_filter";

    /**
     * Location is the cached location when that is non-empty, and DEFAULT_LOCATION otherwise;
     * every other field takes its SearchFilters constant. resetFilters repeats this logic on an
     * existing object, so the two must be changed together.
     */
    public static SearchFilters getDefaultEventsFilters() {
        SearchFilters searchFilters = new SearchFilters();
        String cacheLocation = LocationResolver.getCachedLocation();
        if (!TextUtils.isEmpty(cacheLocation)) {
            searchFilters.setLocation(cacheLocation);
        } else {
            searchFilters.setLocation(SearchFilters.DEFAULT_LOCATION);
        }
        searchFilters.setDistanceRadius(SearchFilters.DEFAULT_DISTANCE_RADIUS);
        searchFilters.setDateWithin(SearchFilters.DEFAULT_DATE_WITHIN);
        searchFilters.setIncludeVirtual(SearchFilters.DEFAULT_INCLUDE_VIRTUAL);
        searchFilters.setSortBy(SearchFilters.DEFAULT_SORT_BY);

        return searchFilters;
    }

    public static SearchFilters getEventsFilters() {
        SearchFilters searchFilters = new SearchFilters();

        SharedPreferences pref = getPreference();
        // Each fallback comes from a freshly constructed SearchFilters, so a missing key yields
        // the field initializer value. For location that is DEFAULT_LOCATION, not the cached
        // location; the cache is applied further down.
        searchFilters.setLocation(pref.getString(PREF_KEY_LOCATION, searchFilters.getLocation()));
        searchFilters.setDistanceRadius(pref.getInt(PREF_KEY_DISTANCE_RADIUS, searchFilters.getDistanceRadius()));
        searchFilters.setDateWithin(pref.getInt(PREF_KEY_DATE_WITHIN, searchFilters.getDateWithin()));
        searchFilters.setIncludeVirtual(pref.getBoolean(PREF_KEY_INCLUDE_VIRTUAL, searchFilters.isIncludeVirtual()));
        // The stored int indexes SortBy.values(). Saved 1 reads back as DISTANCE, so reordering
        // the constants changes the meaning of saved values, and an index outside the array throws
        // ArrayIndexOutOfBoundsException.
        searchFilters.setSortBy(SearchFilters.SortBy.values()[pref.getInt(PREF_KEY_SORT_BY, searchFilters.getSortBy().ordinal())]);

        // An empty location is replaced by the cached one only when the cache is non-empty;
        // otherwise it stays empty and SearchFilters maps it to the "USA" key.
        if (TextUtils.isEmpty(searchFilters.getLocation())) {
            String cacheLocation = LocationResolver.getCachedLocation();
            if (!TextUtils.isEmpty(cacheLocation)) {
                searchFilters.setLocation(cacheLocation);
            }
        }

        return searchFilters;
    }

    /**
     * Depends on the application instance already existing; every call looks up the preferences
     * again through the application context.
     */
    private static SharedPreferences getPreference() {
        return RunnerAndroidApplication.getInstance().getApplicationContext().getSharedPreferences(
                PREF_NAME_FILTER, Context.MODE_PRIVATE);
    }

    /**
     * Overwrites the given object in place and returns nothing, so callers keep using their own
     * reference; a null argument does nothing.
     */
    public static void resetFilters(SearchFilters searchFilters) {
        if (searchFilters != null) {
            String cacheLocation = LocationResolver.getCachedLocation();
            if (!TextUtils.isEmpty(cacheLocation)) {
                searchFilters.setLocation(cacheLocation);
            } else {
                searchFilters.setLocation(SearchFilters.DEFAULT_LOCATION);
            }
            searchFilters.setDistanceRadius(SearchFilters.DEFAULT_DISTANCE_RADIUS);
            searchFilters.setDateWithin(SearchFilters.DEFAULT_DATE_WITHIN);
            searchFilters.setIncludeVirtual(SearchFilters.DEFAULT_INCLUDE_VIRTUAL);
            searchFilters.setSortBy(SearchFilters.DEFAULT_SORT_BY);
        }
    }

    /**
     * getSortBy() must be non-null here, or ordinal() throws. apply() updates the in-memory
     * preferences at once and writes to disk in the background, so a getEventsFilters call right
     * after this sees the new values.
     */
    public static void saveFilters(SearchFilters searchFilters) {
        if (searchFilters != null) {
            SharedPreferences.Editor editor = getPreference().edit();
            editor.putString(PREF_KEY_LOCATION, searchFilters.getLocation());
            editor.putInt(PREF_KEY_DISTANCE_RADIUS, searchFilters.getDistanceRadius());
            editor.putInt(PREF_KEY_DATE_WITHIN, searchFilters.getDateWithin());
            editor.putBoolean(PREF_KEY_INCLUDE_VIRTUAL, searchFilters.isIncludeVirtual());
            editor.putInt(PREF_KEY_SORT_BY, searchFilters.getSortBy().ordinal());
            editor.apply();
        }
    }

}
