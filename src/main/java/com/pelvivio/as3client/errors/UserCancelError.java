package com.pelvivio.as3client.errors;

import com.android.volley.VolleyError;

/**
 * A search that the user cancelled; callers drop it without showing an error.
 */
public class UserCancelError extends VolleyError {
    public UserCancelError() {
        super("cancelled");
    }
}
