package com.pelvivio.aps.runner.exception;

import com.facebook.FacebookException;

/**
 * A Facebook share that needs the Facebook app, which is not installed. FacebookShare passes it to
 * the share callback's onError; the screens tell it apart from other share errors.
 */
public class MissingFacebookAppException extends FacebookException {

    public MissingFacebookAppException(String message) {
        super(message);
    }
}
