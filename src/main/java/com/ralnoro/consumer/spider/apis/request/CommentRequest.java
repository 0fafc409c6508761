/*
 * Request body that adds a comment text to the post id and app fields it inherits from
 * PostIdRequest; equals and hashCode run the superclass chain first and then compare the message.
 */
package com.ralnoro.consumer.spider.apis.request;

public class CommentRequest extends PostIdRequest {

	private String message;

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(final Object o) {
		if (this == o) return true;
		// The exact-class test means a plain PostIdRequest with the same post id never equals a
		// CommentRequest.
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		final CommentRequest that = (CommentRequest) o;

		if (message != null ? !message.equals(that.message) : that.message != null) return false;

		return true;
	}

	public String getMessage() {
		return message;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + (message != null ? message.hashCode() : 0);
		return result;
	}

	public void setMessage(final String message) {
		this.message = message;
	}
}
