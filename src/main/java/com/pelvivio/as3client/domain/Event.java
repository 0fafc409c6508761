/*
 * Turns one event-search JSON object into an event model with final fields that can be passed
 * between Android components. The constructor reads each field through text, date and status,
 * which turn absent, JSON null, unparsable or unknown values into null, and it keeps the original
 * JSON text. Parcelling writes only that text, and CREATOR runs the constructor on it again, so a
 * parcelled copy is rebuilt from the same JSON rather than field by field.
 */
package com.pelvivio.as3client.domain;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * One event of the event search, read from its JSON (the keys the retrofit Event/EventDetails
 * write in toJson). Two events are equal when their asset ids are.
 */
public class Event implements Serializable, Parcelable {

    /**
     * Only these two exact upper-case names are recognised; status turns any other text into null.
     */
    public enum EventRegStatus {
        REG_OPEN,
        REG_CLOSED
    }

    /**
     * Rebuilds an event from the one string writeToParcel wrote; text that is not valid JSON
     * throws IllegalStateException instead of giving a partial event.
     */
    public static final Creator<Event> CREATOR = new Creator<Event>() {
        @Override
        public Event createFromParcel(Parcel in) {
            try {
                return new Event(new JSONObject(in.readString()));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public Event[] newArray(int size) {
            return new Event[size];
        }
    };

    /**
     * Tried in this order: a value with a time part matches the first, while a date-only value
     * fails the first, which needs the 'T' and a time, and then matches the second.
     */
    private static final String[] DATE_PATTERNS = {"yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd"};

    /**
     * The complete source JSON, which toJson and writeToParcel hand back unchanged.
     */
    private final String json;
    private final String assetId;
    private final String eventName;
    private final Date eventDate;
    private final Date eventCloseDate;
    private final String city;
    private final String state;
    private final String eventCity;
    private final String eventState;
    private final String eventAddress;
    private final String latitude;
    private final String longitude;
    private final String eventURL;
    private final String eventImageURL;
    private final String eventRegistrationURL;
    private final EventRegStatus eventRegStatus;
    private final String eventDescription;
    private final String eventInfo;
    private final String organizationName;
    private final String organizationUrl;
    private final ArrayList<String> assetImages;

    public Event(JSONObject json) {
        this.json = json.toString();
        assetId = text(json, "assetId");
        eventName = text(json, "eventName");
        // A missing, null or unparsable date leaves the field null instead of failing the
        // constructor.
        eventDate = date(text(json, "eventDate"));
        eventCloseDate = date(text(json, "eventCloseDate"));
        city = text(json, "city");
        state = text(json, "state");
        eventCity = text(json, "eventCity");
        eventState = text(json, "eventState");
        eventAddress = text(json, "eventAddress");
        latitude = text(json, "latitude");
        longitude = text(json, "longitude");
        eventURL = text(json, "eventURL");
        eventImageURL = text(json, "eventImageURL");
        eventRegistrationURL = text(json, "eventRegistrationURL");
        String status = text(json, "eventRegStatus");
        // The eventRegStatus key wins; regStatus is read only when eventRegStatus is absent or
        // JSON null.
        eventRegStatus = status(status != null ? status : text(json, "regStatus"));
        eventDescription = text(json, "eventDescription");
        eventInfo = text(json, "eventInfo");
        organizationName = text(json, "organizationName");
        organizationUrl = text(json, "homePageUrlAdr");
        // A missing assetImages array leaves the list null, not empty; an empty array gives an
        // empty list.
        JSONArray images = json.optJSONArray("assetImages");
        if (images != null) {
            assetImages = new ArrayList<>();
            for (int i = 0; i < images.length(); i++) {
                // opt(i).toString() turns an object element into its JSON text and a string
                // element into itself.
                assetImages.add(images.opt(i).toString());
            }
        } else {
            assetImages = null;
        }
    }

    /**
     * isNull is true for an absent key and for JSON null, so both give null; any other value, a
     * number included, comes back from optString in its string form.
     */
    private static String text(JSONObject json, String key) {
        return json.isNull(key) ? null : json.optString(key, null);
    }

    /**
     * Each pattern gets a new SimpleDateFormat with Locale.US and the device's default time zone;
     * the first pattern that parses from the start of the text wins, and null comes back when
     * neither does.
     */
    private static Date date(String text) {
        if (text == null) {
            return null;
        }
        for (String pattern : DATE_PATTERNS) {
            try {
                return new SimpleDateFormat(pattern, Locale.US).parse(text);
            } catch (ParseException ignored) {
            }
        }
        return null;
    }

    /**
     * valueOf is case-sensitive, so lower-case or unknown text yields null instead of an
     * exception.
     */
    private static EventRegStatus status(String text) {
        try {
            return text == null ? null : EventRegStatus.valueOf(text);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public String getAssetId() {
        return assetId;
    }

    public String getEventName() {
        return eventName;
    }

    public Date getEventDate() {
        return eventDate;
    }

    public Date getEventCloseDate() {
        return eventCloseDate;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getEventCity() {
        return eventCity;
    }

    public String getEventState() {
        return eventState;
    }

    public String getEventAddress() {
        return eventAddress;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getEventURL() {
        return eventURL;
    }

    public String getEventImageURL() {
        return eventImageURL;
    }

    public String getEventRegistrationURL() {
        return eventRegistrationURL;
    }

    public EventRegStatus getEventRegStatus() {
        return eventRegStatus;
    }

    public String getEventDescription() {
        return eventDescription;
    }

    public String getEventInfo() {
        return eventInfo;
    }

    public String getOrganizationName() {
        return organizationName;
    }

    public String getOrganizationUrl() {
        return organizationUrl;
    }

    /** Each image as its JSON object text (PhotoGalleryFragment reads "imageUrlAdr"). */
    public List<String> getAssetImages() {
        return assetImages;
    }

    /** The JSON this event was read from. */
    public String toJson() {
        return json;
    }

    @Override
    public boolean equals(Object o) {
        // Only the asset id is compared, so two events with different names but the same assetId
        // are equal.
        return o instanceof Event && assetId != null && assetId.equals(((Event) o).assetId);
    }

    @Override
    public int hashCode() {
        return assetId == null ? 0 : assetId.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the JSON text goes into the parcel; the constructor derives every field from it
        // again on the other side.
        dest.writeString(json);
    }
}
