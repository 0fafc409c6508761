/*
 * Response wrapper that reads the totals object found under the JSON key
 * "getCommentHighFiveTotals" and returns it as the entity.
 */
package com.pelvivio.runner.dataset.retrofit.response.community;

import com.pelvivio.runner.dataset.retrofit.response.BaseResults;
import com.ralnoro.consumer.spider.apis.response.CommentCheerTotalsResults.CommentCheerTotals;
import com.fasterxml.jackson.annotation.JsonProperty;

public class CommentCheerTotalsResults extends BaseResults<CommentCheerTotals> {

    @JsonProperty("getCommentHighFiveTotals")
    private CommentCheerTotals commentCheerTotals;

    @Override
    public CommentCheerTotals getEntity() {
        // Returns null when that key was absent from the body; there is no empty fallback here.
        return commentCheerTotals;
    }

    public CommentCheerTotals getCommentCheerTotals() {
        return commentCheerTotals;
    }

    public void setCommentCheerTotals(CommentCheerTotals commentCheerTotals) {
        this.commentCheerTotals = commentCheerTotals;
    }
}
