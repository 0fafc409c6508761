/*
 * Carries one event as Jackson reads it from a response, with every field kept as a string or list
 * and no parsing of dates or coordinates. toJson rebuilds a flat JSON text from the non-null
 * fields using org.json, and each Topic supplies its own nested object. A null field therefore
 * leaves its key out rather than writing a JSON null.
 */
package com.pelvivio.runner.dataset.retrofit.response.event;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Event implements Serializable {

    /**
     * These are key names for toJson. Apart from EVENT_REG_STATUS and LOG_TAG they equal the field
     * names, so the written text uses the same names Jackson binds on input.
     */
    private static final String ASSET_ID = "assetId";
    private static final String ASSET_TOPICS = "assetTopics";
    private static final String ASSET_TYPE_ID = "assetTypeId";
    private static final String CITY = "city";
    private static final String EVENT_DATE = "eventDate";
    private static final String EVENT_ID = "eventId";
    private static final String EVENT_NAME = "eventName";
    private static final String EVENT_REG_STATUS = "eventRegStatus";
    private static final String LATITUDE = "latitude";
    private static final String LONGITUDE = "longitude";
    private static final String LOG_TAG = "Event";
    private static final String META_INTEREST_NAMES = "metaInterestNames";
    private static final String REG_STATUS = "regStatus";
    private static final String STATE = "state";
    private String assetId;
    private List<Topic> assetTopics;
    private String assetTypeId;
    private String city;
    /**
     * Starts as null like the other fields, so toJson leaves out eventDate until a setter or
     * Jackson assigns it.
     */
    private String eventDate = null;
    private String eventId;
    private String eventName;
    private String latitude;
    private String longitude;
    private List<String> metaInterestNames;
    private String regStatus;
    private String state;

    public Event() {
    }

    public String getAssetId() {
        return this.assetId;
    }

    public List<Topic> getAssetTopics() {
        return this.assetTopics;
    }

    public String getAssetTypeId() {
        return this.assetTypeId;
    }

    public String getCity() {
        return this.city;
    }

    public String getEventDate() {
        return this.eventDate;
    }

    public String getEventId() {
        return this.eventId;
    }

    public String getEventName() {
        return this.eventName;
    }

    public String getLatitude() {
        return this.latitude;
    }

    public String getLongitude() {
        return this.longitude;
    }

    public List<String> getMetaInterestNames() {
        return this.metaInterestNames;
    }

    public String getRegStatus() {
        return this.regStatus;
    }

    public String getState() {
        return this.state;
    }

    public void setAssetId(String assetId) {
        this.assetId = assetId;
    }

    public void setAssetTopics(List<Topic> topics) {
        this.assetTopics = topics;
    }

    public void setAssetTypeId(String assetTypeId) {
        this.assetTypeId = assetTypeId;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setEventDate(String eventDate) {
        this.eventDate = eventDate;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setMetaInterestNames(List<String> metaInterestNames) {
        this.metaInterestNames = metaInterestNames;
    }

    public void setRegStatus(String regStatus) {
        this.regStatus = regStatus;
    }

    public void setState(String state) {
        this.state = state;
    }

    /**
     * Each field is checked for null on its own, so the output holds only the keys that were set.
     * For example, an event with only eventId "7" and city "Austin" gives
     * {"eventId":"7","city":"Austin"}, in whatever key order JSONObject keeps.
     */
    public String toJson() {
        JSONArray jsonArray;
        JSONObject jsonObject = new JSONObject();
        try {
            if (this.eventDate != null) {
                jsonObject.put(EVENT_DATE, this.eventDate);
            }
            if (this.assetId != null) {
                jsonObject.put(ASSET_ID, this.assetId);
            }
            if (this.eventId != null) {
                jsonObject.put(EVENT_ID, this.eventId);
            }
            if (this.assetTypeId != null) {
                jsonObject.put(ASSET_TYPE_ID, this.assetTypeId);
            }
            if (this.state != null) {
                jsonObject.put("state", this.state);
            }
            // The status is written twice, under both "regStatus" and "eventRegStatus", so a
            // reader looking up either key finds the same value. EventDetails.toJson does the
            // same.
            if (this.regStatus != null) {
                jsonObject.put(REG_STATUS, this.regStatus);
                jsonObject.put(EVENT_REG_STATUS, this.regStatus);
            }
            if (this.longitude != null) {
                jsonObject.put(LONGITUDE, this.longitude);
            }
            if (this.eventName != null) {
                jsonObject.put(EVENT_NAME, this.eventName);
            }
            if (this.latitude != null) {
                jsonObject.put(LATITUDE, this.latitude);
            }
            if (this.city != null) {
                jsonObject.put("city", this.city);
            }
            // Strings are copied into a fresh JSONArray in list order. An empty list still writes
            // the key, with the value [].
            if (this.metaInterestNames != null) {
                jsonArray = new JSONArray();
                for (String str : this.metaInterestNames) {
                    jsonArray.put(str);
                }
                jsonObject.put(META_INTEREST_NAMES, jsonArray);
            }
            // Each topic builds its own JSON object. A null element in the list would throw
            // NullPointerException at this call, and the JSONException catch does not stop that.
            if (this.assetTopics != null) {
                jsonArray = new JSONArray();
                for (Topic topic : this.assetTopics) {
                    jsonArray.put(topic.toJsonObject());
                }
                jsonObject.put(ASSET_TOPICS, jsonArray);
            }
        } catch (JSONException e) {
        }
        // Reached even after a JSONException, which the catch swallows. A failure part way through
        // still returns the keys written so far instead of failing the call.
        return jsonObject.toString();
    }
}
