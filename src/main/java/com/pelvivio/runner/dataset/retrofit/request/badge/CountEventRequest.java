/*
 * Request body for the event-action counter, built only through its three factories because the
 * constructor is private. Each factory fixes the action string and passes the caller's type
 * through unchanged.
 */
package com.pelvivio.runner.dataset.retrofit.request.badge;

import com.pelvivio.runner.dataset.retrofit.request.community.CommunityVersionRequest;

/**
 * Counts one event action (register, share or view) of the given type:
 * {"action":"REGISTER","type":"..."}.
 */
public class CountEventRequest extends CommunityVersionRequest {

    private final String action;
    private final String type;

    private CountEventRequest(String action, String type) {
        this.action = action;
        this.type = type;
    }

    /**
     * eventRegisterRequest(x) is sent as action REGISTER with type x; the other two factories
     * differ only in the action.
     */
    public static CountEventRequest eventRegisterRequest(String type) {
        return new CountEventRequest("REGISTER", type);
    }

    public static CountEventRequest eventShareRequest(String type) {
        return new CountEventRequest("SHARE", type);
    }

    public static CountEventRequest eventViewRequest(String type) {
        return new CountEventRequest("VIEW", type);
    }

    public String getAction() {
        return action;
    }

    public String getType() {
        return type;
    }
}
