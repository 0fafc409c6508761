/*
 * Serializable body holding an app name, an app version and a registration id. It does not extend
 * FitnessRequest, so it has no API version, and it defines no equals or hashCode of its own, so
 * equality is by identity.
 */
package com.ralnoro.consumer.spider.apis.request;

import java.io.Serializable;

import app.AppInfo;

public class RegisterAndroidRequest implements Serializable {

	private String appName = AppInfo.getAppName();
	private String appVersion;
	private String registrationId;

	public String getAppName() {
		return appName;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public String getRegistrationId() {
		return registrationId;
	}

	public void setAppName(final String appName) {
		this.appName = appName;
	}

	public void setAppVersion(final String appVersion) {
		this.appVersion = appVersion;
	}

	public void setRegistrationId(final String registrationId) {
		this.registrationId = registrationId;
	}
}
