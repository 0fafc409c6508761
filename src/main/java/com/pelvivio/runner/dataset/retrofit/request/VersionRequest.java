/*
 * Base request body that copies the application name from the AppInfo singleton into each new
 * instance. It also carries optional API and app version numbers, which Jackson leaves out of the
 * JSON while they are null.
 */
package com.pelvivio.runner.dataset.retrofit.request;

import com.fasterxml.jackson.annotation.JsonInclude;

import app.AppInfo;

import java.io.Serializable;

public class VersionRequest implements Serializable {

    private String appName;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private Integer apiVersion;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private Integer appVersion;

    /**
     * Protected, so only subclasses and classes in this package create one; the name is read once
     * here and has no setter.
     */
    protected VersionRequest() {
        appName = AppInfo.getInstance().getName();
    }

    public Integer getApiVersion() {
        return apiVersion;
    }

    public String getAppName() {
        return appName;
    }

    public Integer getAppVersion() {
        return appVersion;
    }

    protected void setApiVersion(Integer apiVersion) {
        this.apiVersion = apiVersion;
    }

    public void setAppVersion(Integer appVersion) {
        this.appVersion = appVersion;
    }
}
