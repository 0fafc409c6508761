/*
 * Request carrying a list of post ids together with the inherited app name and API version.
 */
package com.ralnoro.consumer.spider.apis.request;

import java.util.List;

public class PostIdsRequest extends FitnessRequest {

	private List<Long> ids;

	@Override
	public boolean equals(final Object o) {
		if (this == o) return true;
		// Unlike its siblings, this uses instanceof, so null is rejected here before super.equals
		// runs its own class check.
		if (!(o instanceof PostIdsRequest)) return false;
		if (!super.equals(o)) return false;

		final PostIdsRequest that = (PostIdsRequest) o;

		return ids != null ? ids.equals(that.ids) : that.ids == null;
	}

	public List<Long> getIds() {
		return ids;
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + (ids != null ? ids.hashCode() : 0);
		return result;
	}

	public void setIds(final List<Long> ids) {
		this.ids = ids;
	}

}
