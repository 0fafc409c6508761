/*
 * Request body that names a workout by guid and the page of its comments to fetch, on top of its
 * FitnessRequest base.
 */
package com.ralnoro.consumer.spider.apis.request;

/**
 * A page of one workout's comments: {"guid":"...","page":1}.
 */
public class WorkoutCommentsRequest extends FitnessRequest {

    private String guid;
    /**
     * A primitive int, so a page that was never set is sent as 0.
     */
    private int page;

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }
}
