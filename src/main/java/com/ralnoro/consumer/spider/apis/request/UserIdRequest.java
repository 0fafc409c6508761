/*
 * Request that names one user by a primitive long id on top of the FitnessRequest app fields;
 * equality needs an identical id.
 */
package com.ralnoro.consumer.spider.apis.request;

import com.fasterxml.jackson.annotation.JsonInclude;

public class UserIdRequest extends FitnessRequest {

	@JsonInclude(JsonInclude.Include.NON_NULL)
	private long userId;

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(final Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		final UserIdRequest that = (UserIdRequest) o;

		return userId == that.userId;

	}

	public long getUserId() {
		return userId;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		int result = super.hashCode();
		// Folds the long id into an int by XORing its two halves; for id 42 the high half is zero,
		// so the contribution is 42.
		result = 31 * result + (int) (userId ^ (userId >>> 32));
		return result;
	}

	public void setUserId(final long userId) {
		this.userId = userId;
	}
}
