package com.pelvivio.aps.runner.exception;

import com.facebook.FacebookException;

/**
 * A Facebook share that needs the Facebook app, which is not installed.
 */
public class MissingFacebookAppException extends FacebookException {
    public MissingFacebookAppException(String message) {
        super(message);
    }
}
