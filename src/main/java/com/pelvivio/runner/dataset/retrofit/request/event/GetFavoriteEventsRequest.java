/*
 * Request body for one page of favourite events; offset and count are fixed at construction, so
 * for instance new GetFavoriteEventsRequest(20, 20) is sent as offset 20 and count 20.
 */
package com.pelvivio.runner.dataset.retrofit.request.event;

import com.pelvivio.runner.dataset.retrofit.request.community.CommunityVersionRequest;

/**
 * A page of the user's favourite events: {"offset":0,"count":20}.
 */
public class GetFavoriteEventsRequest extends CommunityVersionRequest {

    private final int offset;
    private final int count;

    public GetFavoriteEventsRequest(int offset, int count) {
        this.offset = offset;
        this.count = count;
    }

    public int getOffset() {
        return offset;
    }

    public int getCount() {
        return count;
    }
}
