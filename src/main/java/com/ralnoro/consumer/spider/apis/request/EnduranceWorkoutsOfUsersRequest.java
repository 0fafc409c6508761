/*
 * Request carrying a list of user ids, each wrapped in the nested UserId class, on top of the
 * FitnessRequest app fields. Jackson writes the list under the JSON key friends. Equality compares
 * the lists element by element through UserId.equals, so both order and duplicates matter.
 */
package com.ralnoro.consumer.spider.apis.request;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

public class EnduranceWorkoutsOfUsersRequest extends FitnessRequest {

	@JsonProperty("friends")
	private List<UserId> userIdList;

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(final Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		final EnduranceWorkoutsOfUsersRequest that = (EnduranceWorkoutsOfUsersRequest) o;

		return !(userIdList != null ? !userIdList.equals(that.userIdList) : that.userIdList != null);

	}

	public List<UserId> getUserIdList() {
		return userIdList;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + (userIdList != null ? userIdList.hashCode() : 0);
		return result;
	}

	public void setUserIdList(final List<UserId> userIdList) {
		this.userIdList = userIdList;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Prints only the list, not the inherited app name or API version.
		return "EnduranceWorkoutsOfUsersRequest{" +
				"userIdList=" + userIdList +
				'}';
	}


	/**
	 * Serializable wrapper around one numeric id, compared and hashed by that id alone.
	 */
	public static class UserId implements Serializable {

		private long id;

		public UserId(final long id) {
			this.id = id;
		}

		/* (non-Javadoc)
		 * @see java.lang.Object#equals(java.lang.Object)
		 */
		@Override
		public boolean equals(final Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			final UserId userId = (UserId) o;

			return id == userId.id;
		}

		public long getId() {
			return id;
		}

		/* (non-Javadoc)
		 * @see java.lang.Object#hashCode()
		 */
		@Override
		public int hashCode() {
			// Folds the 64-bit id into an int; id 4294967297 has a high half of 1 and a low half
			// of 1, which cancel to give 0.
			return (int) (id ^ (id >>> 32));
		}

		public void setId(final long id) {
			this.id = id;
		}

		/* (non-Javadoc)
		 * @see java.lang.Object#toString()
		 */
		@Override
		public String toString() {
			return "UserId{" +
					"id=" + id +
					'}';
		}
	}
}
