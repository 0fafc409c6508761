package com.pelvivio.runner.dataset.retrofit.request.event;

import com.pelvivio.runner.dataset.retrofit.request.community.CommunityVersionRequest;

import java.util.List;

/**
 * The events to save as, or remove from, the user's favourites: {"eventIds":[..]}.
 */
public class FavoriteEventsIdsRequest extends CommunityVersionRequest {

    private final List<String> eventIds;

    public FavoriteEventsIdsRequest(List<String> eventIds) {
        this.eventIds = eventIds;
    }

    public List<String> getEventIds() {
        return eventIds;
    }
}
