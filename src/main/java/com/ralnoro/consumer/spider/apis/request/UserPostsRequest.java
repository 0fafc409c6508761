/*
 * Query for posts defined by a result limit plus an optional user, visibility, direction flag,
 * boundary post id and boundary date. Each optional field is boxed and marked so that Jackson
 * leaves it out of the JSON when it is null, so criteria that are not set are not sent; maxResults
 * has no such annotation. Equality and hashing cover all six fields after the inherited app name
 * and API version.
 */
package com.ralnoro.consumer.spider.apis.request;

import com.pelvivio.runner.dataset.retrofit.jsonutils.ISO8601TimeSerializer;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.Date;

public class UserPostsRequest extends FitnessRequest {

	/**
	 * Written through the ISO8601TimeSerializer named here instead of Jackson's default Date
	 * handling, and left out when null.
	 */
	@JsonInclude(JsonInclude.Include.NON_NULL)
	@JsonSerialize(using = ISO8601TimeSerializer.class)
	private Date boundaryDateTime;

	@JsonInclude(JsonInclude.Include.NON_NULL)
	private Long boundaryPostId;

	/**
	 * Named descending in Java but older in JSON; null leaves the key out entirely, which is not
	 * the same as sending false.
	 */
	@JsonInclude(JsonInclude.Include.NON_NULL)
	@JsonProperty("older")
	private Boolean descending;

	/**
	 * A primitive, so it defaults to 0 when never set and cannot be null.
	 */
	private int maxResults;

	@JsonInclude(JsonInclude.Include.NON_NULL)
	private Long userId;

	@JsonInclude(JsonInclude.Include.NON_NULL)
	private String visibility;

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(final Object o) {
		if (this == o) return true;
		// instanceof admits subclasses and rejects null; super.equals then applies
		// FitnessRequest's exact-class check.
		if (!(o instanceof UserPostsRequest)) return false;
		if (!super.equals(o)) return false;

		final UserPostsRequest that = (UserPostsRequest) o;

		if (maxResults != that.maxResults) return false;
		if (userId != null ? !userId.equals(that.userId) : that.userId != null) return false;
		if (boundaryPostId != null ? !boundaryPostId.equals(that.boundaryPostId) : that.boundaryPostId != null)
			return false;
		if (boundaryDateTime != null ? !boundaryDateTime.equals(that.boundaryDateTime) : that.boundaryDateTime != null)
			return false;
		if (descending != null ? !descending.equals(that.descending) : that.descending != null) return false;
		return !(visibility != null ? !visibility.equals(that.visibility) : that.visibility != null);

	}

	public Date getBoundaryDateTime() {
		return boundaryDateTime;
	}

	public Long getBoundaryPostId() {
		return boundaryPostId;
	}

	public Boolean getDescending() {
		return descending;
	}

	public int getMaxResults() {
		return maxResults;
	}

	public Long getUserId() {
		return userId;
	}

	public String getVisibility() {
		return visibility;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Example: with a superclass hash H, a null userId and maxResults 20, the first two steps
		// give 31*(31*H + 0) + 20.
		int result = super.hashCode();
		result = 31 * result + (userId != null ? userId.hashCode() : 0);
		result = 31 * result + maxResults;
		result = 31 * result + (boundaryPostId != null ? boundaryPostId.hashCode() : 0);
		result = 31 * result + (boundaryDateTime != null ? boundaryDateTime.hashCode() : 0);
		result = 31 * result + (descending != null ? descending.hashCode() : 0);
		result = 31 * result + (visibility != null ? visibility.hashCode() : 0);
		return result;
	}

	public void setBoundaryDateTime(final Date boundaryDateTime) {
		this.boundaryDateTime = boundaryDateTime;
	}

	public void setBoundaryPostId(final Long boundaryPostId) {
		this.boundaryPostId = boundaryPostId;
	}

	public void setDescending(final Boolean descending) {
		this.descending = descending;
	}

	public void setMaxResults(final int maxResults) {
		this.maxResults = maxResults;
	}

	public void setUserId(final Long userId) {
		this.userId = userId;
	}

	public void setVisibility(final String visibility) {
		this.visibility = visibility;
	}
}
