package com.pelvivio.runner.dataset.retrofit.exception;

/**
 * A reply whose envelope reports failure (errorString set, or no results).
 */
public class ServerFailedException extends Exception {

    private final String path;

    public ServerFailedException(String message, String path) {
        super(message);
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
