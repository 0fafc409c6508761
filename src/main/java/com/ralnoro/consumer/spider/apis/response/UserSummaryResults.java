/*
 * Wraps one UserSummary read from the JSON key userSummaryResult. Equality and hashing are decided
 * by that summary alone.
 */
package com.ralnoro.consumer.spider.apis.response;

import com.pelvivio.runner.pojo.UserSummary;
import com.ralnoro.consumer.spider.rest.BaseResults;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A result wrapper for a user summary
 */
public class UserSummaryResults extends BaseResults {
    @JsonProperty(value = "userSummaryResult")
    private UserSummary userSummary;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UserSummaryResults that = (UserSummaryResults) o;

        // Two null summaries count as equal; otherwise the result rests on UserSummary.equals.
        // hashCode below stays consistent with this by returning 0 for null.
        return !(userSummary != null ? !userSummary.equals(that.userSummary) : that.userSummary != null);
    }

    public UserSummary getUserSummary() {
        return userSummary;
    }

    @Override
    public int hashCode() {
        return userSummary != null ? userSummary.hashCode() : 0;
    }

    public void setUserSummary(UserSummary userSummary) {
        this.userSummary = userSummary;
    }
}
