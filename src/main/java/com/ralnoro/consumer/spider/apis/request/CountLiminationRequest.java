/*
 * Request that carries a maximum result count on top of the app name and API version from
 * FitnessRequest, set through the constructor or later through the setter.
 */
package com.ralnoro.consumer.spider.apis.request;

public class CountLiminationRequest extends FitnessRequest {

	private int maxResults;

	/**
	 * No no-argument constructor is declared, so every instance is created with an explicit count.
	 */
	public CountLiminationRequest(final int maxResults) {
		this.maxResults = maxResults;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(final Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		final CountLiminationRequest that = (CountLiminationRequest) o;

		if (maxResults != that.maxResults) return false;

		return true;
	}

	public int getMaxResults() {
		return maxResults;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + maxResults;
		return result;
	}

	public void setMaxResults(final int maxResults) {
		this.maxResults = maxResults;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Reads the inherited fields through their getters because they are private to
		// FitnessRequest.
		return "CountLiminationRequest{" +
				   "appName=" + getAppName() +
				   ", apiVersion=" + getApiVersion() +
				   ", maxResults=" + maxResults +
				   '}';
	}
}
