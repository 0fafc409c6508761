/*
 * Request body naming one event by asset id; the id is final and set only by the constructor.
 */
package com.pelvivio.runner.dataset.retrofit.request.event;

import com.pelvivio.runner.dataset.retrofit.request.community.CommunityVersionRequest;

/**
 * Names one event: {"assetId":"..."}.
 */
public class EventIdRequest extends CommunityVersionRequest {

    private final String assetId;

    public EventIdRequest(String assetId) {
        this.assetId = assetId;
    }

    public String getAssetId() {
        return assetId;
    }
}
