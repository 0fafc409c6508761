package com.pelvivio.runner.dataset.retrofit.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * Generically describes a Results response.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class BaseResults<T> implements Serializable {

    /**
     * Obtains the response entity wrapped by the Results.
     */
    public abstract T getEntity();
}
