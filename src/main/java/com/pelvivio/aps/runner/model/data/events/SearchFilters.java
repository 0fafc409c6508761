/*
 * Holds one set of event search criteria: location, radius, date window, virtual flag and sort
 * order. The *SearchKey methods turn these fields into request values. An empty or "Everywhere"
 * location maps to the fixed "USA" key and the maximum radius, and a date window above 90 days
 * gives an open-ended date range. Instances are Parcelable, and equals and hashCode compare all
 * five fields.
 */
package com.pelvivio.aps.runner.model.data.events;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class SearchFilters implements Parcelable {
    /**
     * Radius choices in ascending order; the last entry equals MAX_VALUE_RADIUS.
     */
    public static final int[] DISTANCE_RADIUS_VALUES = {15, 25, 50, 100, 3000};
    /**
     * Date-window choices in days. Integer.MAX_VALUE, like any value above 90, counts as any time
     * in isAnyTime.
     */
    public static final int[] DATE_WITHIN_VALUES = {7, 14, 30, 90, Integer.MAX_VALUE};
    /**
     * These defaults are public and not final, so assigning them elsewhere changes what new
     * instances and SearchFilterManager's defaults receive.
     */
    public static String DEFAULT_LOCATION = "";
    public static String LOCATION_EVERYWHERE = "Everywhere";
    public static int DEFAULT_DISTANCE_RADIUS = 100;
    public static int DEFAULT_DATE_WITHIN = Integer.MAX_VALUE;
    public static boolean DEFAULT_INCLUDE_VIRTUAL = false;
    public static SortBy DEFAULT_SORT_BY = SortBy.RELEVANCE;

    public static int MAX_VALUE_RADIUS = 3000;
    public static int MAX_VALUE_WITH_IN = Integer.MAX_VALUE;

    /**
     * This one formatter is shared by every getDateSearchKey call. SimpleDateFormat keeps mutable
     * state, so those calls must not run concurrently. No time zone is set, so dates are formatted
     * in the device's default zone.
     */
    private static final SimpleDateFormat SEARCH_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    private static final int LAST_MEANINGFUL_DISTANCE_RADIUS = 100;
    /**
     * Date windows above this many days are treated as unbounded by isAnyTime.
     */
    private static final int LAST_MEANINGFUL_DATE_WITHIN = 90;

    /**
     * searchKey is the value sent for sorting, and DATE maps to "date_asc". The ordinal is what
     * gets persisted and parcelled, so the constant order must stay stable.
     */
    public enum SortBy {
        RELEVANCE("relevance"),
        DISTANCE("distance"),
        DATE("date_asc");

        String searchKey;

        SortBy(String key) {
            this.searchKey = key;
        }

        String getSearchKey() {
            return this.searchKey;
        }
    }

    private String location = DEFAULT_LOCATION;
    private int distanceRadius = DEFAULT_DISTANCE_RADIUS;
    private int dateWithin = DEFAULT_DATE_WITHIN;
    private boolean includeVirtual = DEFAULT_INCLUDE_VIRTUAL;
    private SortBy sortBy = DEFAULT_SORT_BY;

    public SearchFilters() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; a sort value of -1 restores
     * a null sortBy.
     */
    protected SearchFilters(Parcel in) {
        location = in.readString();
        distanceRadius = in.readInt();
        dateWithin = in.readInt();
        includeVirtual = in.readByte() != 0;
        int tmpSortBy = in.readInt();
        sortBy = tmpSortBy == -1 ? null : SortBy.values()[tmpSortBy];
    }

    @Override
    public boolean equals(Object obj) {
        // Compares location null-safely and sortBy by reference, which is sound for enum
        // constants.
        if (this == obj) {
            return true;
        }

        if (obj instanceof SearchFilters) {
            SearchFilters filters = (SearchFilters) obj;

            return distanceRadius == filters.distanceRadius && dateWithin == filters.dateWithin
                    && includeVirtual == filters.includeVirtual
                    && (location != null ? location.equals(filters.location) : filters.location == null)
                    && sortBy == filters.sortBy;
        }

        return false;
    }

    /**
     * Builds "from..to" in yyyy-MM-dd from today's date. With dateWithin 7 and today D, it returns
     * "D..D+7". When isAnyTime is true, the upper bound is left empty, giving "D..".
     */
    public String getDateSearchKey() {
        Date fromDate = new Date();
        Calendar c = Calendar.getInstance();
        c.setTime(fromDate);
        Date toDate = null;
        if (!isAnyTime()) {
            // Calendar.add carries over month and year boundaries, so adding 30 days near the end
            // of a month lands in the next month.
            c.add(Calendar.DATE, dateWithin);
            toDate = c.getTime();
        }

        DateFormat df = SEARCH_DATE_FORMAT;
        return String.format("%s..%s", df.format(fromDate), toDate != null ? df.format(toDate) : "");
    }

    public int getDateWithin() {
        return dateWithin;
    }

    public int getDistanceRadius() {
        return distanceRadius;
    }

    public String getLocation() {
        return location;
    }

    public String getLocationSearchKey() {
        // A null, empty or "Everywhere" location becomes the fixed key "USA"; any other location
        // is passed through unchanged.
        if (TextUtils.isEmpty(location) || LOCATION_EVERYWHERE.equals(location)) {
            return "USA";
        }

        return location;
    }

    public int getRadiusSearchKey() {
        // Uses the same condition as getLocationSearchKey, so a location-less search always gets
        // radius 3000, whatever distanceRadius holds.
        if (TextUtils.isEmpty(location) || LOCATION_EVERYWHERE.equals(location)) {
            return MAX_VALUE_RADIUS;
        }

        return distanceRadius;
    }

    public SortBy getSortBy() {
        return sortBy;
    }

    /**
     * sortBy must be non-null; the Parcel constructor can set it to null when it reads -1.
     */
    public String getSortBySearchKey() {
        return sortBy.getSearchKey();
    }

    @Override
    public int hashCode() {
        // Combines the same five fields as equals, using multiplier 31, so equal filters produce
        // equal hashes.
        int result = location != null ? location.hashCode() : 0;
        result = 31 * result + distanceRadius;
        result = 31 * result + dateWithin;
        result = 31 * result + (includeVirtual ? 1 : 0);
        result = 31 * result + (sortBy != null ? sortBy.hashCode() : 0);
        return result;
    }

    /**
     * A dateWithin of 90 gives false; 91 or Integer.MAX_VALUE gives true.
     */
    public boolean isAnyTime() {
        return dateWithin > LAST_MEANINGFUL_DATE_WITHIN;
    }

    public boolean isIncludeVirtual() {
        return includeVirtual;
    }

    public void setDateWithin(int dateWithin) {
        this.dateWithin = dateWithin;
    }

    public void setDistanceRadius(int distanceRadius) {
        this.distanceRadius = distanceRadius;
    }

    public void setIncludeVirtual(boolean includeVirtual) {
        this.includeVirtual = includeVirtual;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setSortBy(SortBy sortBy) {
        this.sortBy = sortBy;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(location);
        dest.writeInt(this.distanceRadius);
        dest.writeInt(this.dateWithin);
        dest.writeByte(this.includeVirtual ? (byte) 1 : (byte) 0);
        dest.writeInt(this.sortBy == null ? -1 : this.sortBy.ordinal());
    }

    public static final Creator<SearchFilters> CREATOR = new Creator<SearchFilters>() {
        @Override
        public SearchFilters createFromParcel(Parcel source) {
            return new SearchFilters(source);
        }

        @Override
        public SearchFilters[] newArray(int size) {
            return new SearchFilters[size];
        }
    };
}
