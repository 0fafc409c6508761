package com.pelvivio.runner.dataset.retrofit.exception;

/**
 * A service call given a missing or blank parameter.
 */
public class ParameterException extends RuntimeException {
    public ParameterException() {
        super("Missing parameter");
    }
}
