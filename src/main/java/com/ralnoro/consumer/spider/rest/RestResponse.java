/*
 * Holds one decoded service reply. Jackson fills the three fields, and ignoreUnknown lets extra
 * envelope keys be skipped without failing. RequestHelper.execute checks success and errorString
 * before it reads results.
 */
package com.ralnoro.consumer.spider.rest;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * The envelope every mobile service reply comes in: {"success":bool,"errorString":str,"results":{...}}.
 * Also the envelope of the com.pelvivio.runner.dataset Retrofit endpoints.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RestResponse<T> implements Serializable {

    private boolean success;
    private String errorString;
    /**
     * Typed by T, so one class serves every endpoint. It is null when the reply has no results,
     * which RequestHelper.execute treats as an empty completion or a failure.
     */
    private T results;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getErrorString() {
        return errorString;
    }

    public void setErrorString(String errorString) {
        this.errorString = errorString;
    }

    public T getResults() {
        return results;
    }

    public void setResults(T results) {
        this.results = results;
    }
}
