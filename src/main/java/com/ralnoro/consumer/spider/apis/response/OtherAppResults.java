/*
 * Carries a list of linked applications: OtherAppResults wraps an array of LinkedAppInfo records,
 * each holding seven text fields that describe one app, its two icons and where to install it.
 * With no annotations here, a binder matches JSON keys to the bean property names of these getters
 * and setters, so renaming an accessor changes the key it expects. Both classes offer an empty
 * constructor, which bean-style binders need to create an instance before calling setters, and a
 * full constructor for building values in code.
 */
package com.ralnoro.consumer.spider.apis.response;

import com.ralnoro.consumer.spider.rest.BaseResults;

import java.io.Serializable;
import java.util.Arrays;

public class OtherAppResults extends BaseResults {

    /**
     * May be null when nothing has been set; toString below still works in that case.
     */
    private LinkedAppInfo[] linkedAppInfo;

    public OtherAppResults() {
    }

    public OtherAppResults(final LinkedAppInfo[] linkedAppInfo) {
        this.linkedAppInfo = linkedAppInfo;
    }

    public LinkedAppInfo[] getLinkedAppInfo() {
        return linkedAppInfo;
    }

    public void setLinkedAppInfo(final LinkedAppInfo[] linkedAppInfo) {
        this.linkedAppInfo = linkedAppInfo;
    }

    @Override
    public String toString() {
        // Arrays.toString prints each element through LinkedAppInfo.toString and prints null for a
        // null array; two apps give linkedAppInfo=[LinkedAppInfo{...}, LinkedAppInfo{...}].
        return "OtherAppResults{" +
                "linkedAppInfo=" + Arrays.toString(linkedAppInfo) +
                '}';
    }

    public static class LinkedAppInfo implements Serializable {
        private String appShortDesc;

        private String appName;

        private String largeIconURL;

        private String smallIconURL;

        private String appLongDesc;

        private String appInstallURL;

        private String appID;

        public LinkedAppInfo() {
        }

        /**
         * Arguments follow the field declaration order. All seven are strings, so passing two of
         * them in swapped positions still compiles and silently stores them in the wrong fields.
         */
        public LinkedAppInfo(final String appShortDesc, final String appName, final String largeIconURL, final String smallIconURL,
                             final String appLongDesc, final String appInstallURL, final String appID) {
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

        public void setAppID(final String appID) {
            this.appID = appID;
        }

        public void setAppInstallURL(final String appInstallURL) {
            this.appInstallURL = appInstallURL;
        }

        public void setAppLongDesc(final String appLongDesc) {
            this.appLongDesc = appLongDesc;
        }

        public void setAppName(final String appName) {
            this.appName = appName;
        }

        public void setAppShortDesc(final String appShortDesc) {
            this.appShortDesc = appShortDesc;
        }

        public void setLargeIconURL(final String largeIconURL) {
            this.largeIconURL = largeIconURL;
        }

        public void setSmallIconURL(final String smallIconURL) {
            this.smallIconURL = smallIconURL;
        }

        @Override
        public String toString() {
            // Every value is wrapped in single quotes, and a null field prints as 'null', so an
            // unset field looks the same as the literal text null.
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
}
