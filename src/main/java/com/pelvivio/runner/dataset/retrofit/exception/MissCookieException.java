package com.pelvivio.runner.dataset.retrofit.exception;

/**
 * A service call made while no user is signed in (no session cookie/token).
 */
public class MissCookieException extends Exception {
    public MissCookieException() {
        super("No session");
    }
}
