/*
 * Base class for the request bodies here that extend it, carrying the app name and API version.
 * Subclasses call super.equals and super.hashCode first, so these two fields are part of every
 * subclass's equality and hash.
 */
package com.ralnoro.consumer.spider.apis.request;

import java.io.Serializable;

import app.AppInfo;

public class FitnessRequest implements Serializable {

	/**
	 * Read from AppInfo once, when each instance is created; after that only setAppName changes
	 * it.
	 */
	private String appName = AppInfo.getAppName();
	/**
	 * Starts at 3 for every new instance; setApiVersion may replace it, even with null, and equals
	 * and hashCode handle null.
	 */
	private Integer apiVersion = 3;

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(final Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		final FitnessRequest that = (FitnessRequest) o;

		if (appName != null ? !appName.equals(that.appName) : that.appName != null) return false;

		return !(apiVersion != null ? !apiVersion.equals(that.apiVersion) : that.apiVersion != null);

	}

	public Integer getApiVersion() {
		return apiVersion;
	}

	public String getAppName() {
		return appName;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		int result = appName != null ? appName.hashCode() : 0;
		result = 31 * result + (apiVersion != null ? apiVersion.hashCode() : 0);
		return result;
	}

	public void setApiVersion(final Integer apiVersion) {
		this.apiVersion = apiVersion;
	}

	public void setAppName(final String appName) {
		this.appName = appName;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "FitnessRequest{" +
				"appName='" + appName + '\'' +
				", apiVersion='" + apiVersion + '\'' +
				'}';
	}
}
