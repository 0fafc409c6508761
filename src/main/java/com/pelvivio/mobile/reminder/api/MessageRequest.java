/*
 * Request body for the reminder service; platform and apiVersion come fixed from RestHelper
 * constants, and only the app name and version come from the caller.
 */
package com.pelvivio.mobile.reminder.api;

/**
 * Asks the reminder service for the messages of this app and version:
 * {"appName","appVersion","platform":"ANDROID","apiVersion":1}.
 */
public class MessageRequest {

    private final String appName;
    private final String appVersion;
    /**
     * Constants, so every request carries the same platform and API version.
     */
    private final String platform = RestHelper.PLATFORM;
    private final int apiVersion = RestHelper.API_VERSION;

    public MessageRequest(String appName, String appVersion) {
        this.appName = appName;
        this.appVersion = appVersion;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getPlatform() {
        return platform;
    }

    public int getApiVersion() {
        return apiVersion;
    }
}
