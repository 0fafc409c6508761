/*
 * Request that sends a list of workout guids, each wrapped in the nested Guid class, along with
 * the FitnessRequest app fields; Jackson writes the list under the key guids.
 */
package com.ralnoro.consumer.spider.apis.request;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

public class GuidListOfWorkoutsRequest extends FitnessRequest {

	@JsonProperty("guids")
	private List<Guid> guidList;

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(final Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		final GuidListOfWorkoutsRequest that = (GuidListOfWorkoutsRequest) o;

		// A null list matches only another null list; otherwise the list's own equals decides.
		return !(guidList != null ? !guidList.equals(that.guidList) : that.guidList != null);

	}

	public List<Guid> getGuidList() {
		return guidList;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + (guidList != null ? guidList.hashCode() : 0);
		return result;
	}

	public void setGuidList(final List<Guid> guidList) {
		this.guidList = guidList;
	}

	/**
	 * Serializable wrapper holding one guid string, which can be changed through its setter.
	 */
	public static class Guid implements Serializable {

		private String guid;

		public Guid(final String guid) {
			this.guid = guid;
		}

		public String getGuid() {
			return guid;
		}

		public void setGuid(final String guid) {
			this.guid = guid;
		}
	}
}
