/*
 * Response body of a user search; the matched users sit one level down, inside the object under
 * the userSearch key.
 */
package com.pelvivio.runner.dataset.retrofit.response.community.connections;

import com.pelvivio.runner.dataset.retrofit.response.BaseResults;
import com.pelvivio.runner.pojo.MobileUser;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * The users a search matched: {"userSearch":{"numResults":1,"mobileUsers":[...]}}.
 */
public class UserSearchResults extends BaseResults<List<MobileUser>> {

    /**
     * Filled from the JSON key userSearch, although the Java field is named userResults.
     */
    @JsonProperty("userSearch")
    private FindUsersResults.FindedUsers userResults;

    /**
     * Returns the inner object's getUsers(), or null when the reply had no userSearch object.
     */
    @Override
    public List<MobileUser> getEntity() {
        return userResults != null ? userResults.getUsers() : null;
    }

    public FindUsersResults.FindedUsers getUserResults() {
        return userResults;
    }

    public void setUserResults(FindUsersResults.FindedUsers userResults) {
        this.userResults = userResults;
    }
}
