/*
 * Adds an iteration number to the training plan and workout name that
 * NameOfEnduranceWorkoutRequest carries; equals and hashCode defer to the superclass chain first,
 * then compare the iteration.
 */
package com.ralnoro.consumer.spider.apis.request;

public class DeleteEnduranceWorkoutRequest extends NameOfEnduranceWorkoutRequest {

	private int iteration;

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(final Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		final DeleteEnduranceWorkoutRequest that = (DeleteEnduranceWorkoutRequest) o;

		if (iteration != that.iteration) return false;

		return true;
	}

	public int getIteration() {
		return iteration;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		int result = super.hashCode();
		// Example: with a superclass hash of 10 and iteration 2, the result is 31*10+2 = 312.
		result = 31 * result + iteration;
		return result;
	}

	public void setIteration(final int iteration) {
		this.iteration = iteration;
	}
}
