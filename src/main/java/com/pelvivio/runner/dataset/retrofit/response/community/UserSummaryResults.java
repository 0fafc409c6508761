/*
 * Response wrapper that maps the JSON key "userSummaryResult" onto one UserSummary and hands it
 * back unchanged as the entity.
 */
package com.pelvivio.runner.dataset.retrofit.response.community;

import com.pelvivio.runner.dataset.retrofit.response.BaseResults;
import com.pelvivio.runner.pojo.UserSummary;
import com.fasterxml.jackson.annotation.JsonProperty;

public class UserSummaryResults extends BaseResults<UserSummary> {

    @JsonProperty("userSummaryResult")
    private UserSummary userSummary;

    @Override
    public UserSummary getEntity() {
        return userSummary;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass() check means only exact UserSummaryResults instances compare equal, and
        // then only by their summaries, using UserSummary's own equals.
        if (o == null || getClass() != o.getClass()) return false;

        UserSummaryResults that = (UserSummaryResults) o;

        return userSummary != null ? userSummary.equals(that.userSummary) : that.userSummary == null;

    }

    public UserSummary getUserSummary() {
        return userSummary;
    }

    @Override
    public int hashCode() {
        // Consistent with equals: the hash is the summary's hash, or 0 when none was read.
        return userSummary != null ? userSummary.hashCode() : 0;
    }

    public void setUserSummary(UserSummary userSummary) {
        this.userSummary = userSummary;
    }
}
