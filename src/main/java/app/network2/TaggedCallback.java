package app.network2;

import retrofit2.Callback;

/**
 * Callback implementation that could be cancelled
 */
public interface TaggedCallback<T> extends Callback<T> {

    /**
     * Cancel callback handling
     */
    void cancel();

    /**
     * Get current callback tag
     *
     * @return {@link String}
     */
    String getTag();
}
