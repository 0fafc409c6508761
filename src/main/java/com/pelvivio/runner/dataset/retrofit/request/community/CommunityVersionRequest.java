package com.pelvivio.runner.dataset.retrofit.request.community;

import com.pelvivio.runner.dataset.retrofit.request.VersionRequest;

/**
 * Base of the community requests: the app name plus the community API version, 3 (the version the
 * spider FitnessRequest sends to the same endpoints).
 */
public class CommunityVersionRequest extends VersionRequest {
    public CommunityVersionRequest() {
        setApiVersion(3);
    }
}
