/*
 * Data object for one alert message, filled by Jackson from the service's JSON through the
 * no-argument constructor and setters, and written back the same way by AlertCache. Its ordering
 * by app version decides the stored order, and through it the order in which AlertManager filters
 * and merges messages.
 */
package com.pelvivio.mobile.reminder.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Unknown JSON fields are ignored, so extra fields from the server don't make deserialization
 * fail.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Message implements Comparable<Message> {

    private long id;
    private String platform;
    private String appVersion;
    private String title;
    private String message;
    private boolean displayOnce;

    public Message(){}

    /**
     * Null versions sort first; others compare as plain strings, so "1.10" sorts before "1.9"
     * because '1' is less than '9'.
     */
    @Override
    public int compareTo(Message otherMessage) {
        if (getAppVersion() == null && otherMessage.getAppVersion() == null) {
            return 0;
        } else if (getAppVersion() == null && otherMessage.getAppVersion() != null) {
            return -1;
        } else if (getAppVersion() != null && otherMessage.getAppVersion() == null) {
            return 1;
        } else {
            return getAppVersion().compareTo(otherMessage.getAppVersion());
        }
    }

    public String getAppVersion() {
        return appVersion;
    }

    public long getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public String getPlatform() {
        return platform;
    }

    public String getTitle() {
        return title;
    }

    public boolean isDisplayOnce() {
        return displayOnce;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setDisplayOnce(boolean displayOnce) {
        this.displayOnce = displayOnce;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
