/*
 * Request that names one post by a nullable Long id on top of the FitnessRequest app fields;
 * CommentRequest extends it.
 */
package com.ralnoro.consumer.spider.apis.request;

public class PostIdRequest extends FitnessRequest {

	private Long postId;

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(final Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		final PostIdRequest that = (PostIdRequest) o;

		// Null-safe comparison: two requests with no post id set are equal if their inherited
		// fields match.
		return !(postId != null ? !postId.equals(that.postId) : that.postId != null);

	}

	public Long getPostId() {
		return postId;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + (postId != null ? postId.hashCode() : 0);
		return result;
	}

	public void setPostId(final Long postId) {
		this.postId = postId;
	}
}
