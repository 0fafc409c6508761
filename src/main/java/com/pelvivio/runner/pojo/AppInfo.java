/*
 * Holds the descriptive fields of one app as seven nullable strings, each with a getter and
 * setter. It is filled either by the no-argument constructor plus setters or all at once by the
 * full constructor, and no field is validated or derived. Being Serializable, it can travel inside
 * serialized objects as plain data.
 */
package com.pelvivio.runner.pojo;

import java.io.Serializable;

public class AppInfo implements Serializable{

    private String appShortDesc;
    private String appName;
    private String largeIconURL;
    private String smallIconURL;
    private String appLongDesc;
    private String appInstallURL;
    private String appID;

    public AppInfo() {}

    /**
     * Every parameter is a String, so only position tells them apart, and this order differs from
     * the getter order; swapping two arguments still compiles and stores the values in the wrong
     * fields.
     */
    public AppInfo(String appShortDesc, String appName, String largeIconURL, String smallIconURL,
                   String appLongDesc, String appInstallURL, String appID) {
        this.appShortDesc = appShortDesc;
        this.appName = appName;
        this.largeIconURL = largeIconURL;
        this.smallIconURL = smallIconURL;
        this.appLongDesc = appLongDesc;
        this.appInstallURL = appInstallURL;
        this.appID = appID;
    }

    public String getAppID() {
        return appID;
    }

    public String getAppInstallURL() {
        return appInstallURL;
    }

    public String getAppLongDesc() {
        return appLongDesc;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppShortDesc() {
        return appShortDesc;
    }

    public String getLargeIconURL() {
        return largeIconURL;
    }

    public String getSmallIconURL() {
        return smallIconURL;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public void setAppInstallURL(String appInstallURL) {
        this.appInstallURL = appInstallURL;
    }

    public void setAppLongDesc(String appLongDesc) {
        this.appLongDesc = appLongDesc;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppShortDesc(String appShortDesc) {
        this.appShortDesc = appShortDesc;
    }

    public void setLargeIconURL(String largeIconURL) {
        this.largeIconURL = largeIconURL;
    }

    public void setSmallIconURL(String smallIconURL) {
        this.smallIconURL = smallIconURL;
    }

    @Override
    public String toString() {
        // Null fields print as 'null' between the quotes, so an unset field and the literal text
        // null look the same; the label printed is LinkedAppInfo, not AppInfo.
        return "LinkedAppInfo{" +
                "appShortDesc='" + appShortDesc + '\'' +
                ", appName='" + appName + '\'' +
                ", largeIconURL='" + largeIconURL + '\'' +
                ", smallIconURL='" + smallIconURL + '\'' +
                ", appLongDesc='" + appLongDesc + '\'' +
                ", appInstallURL='" + appInstallURL + '\'' +
                ", appID='" + appID + '\'' +
                '}';
    }
}
