/*
 * Holds the payload of a user search for connections. Jackson fills userResults from the
 * "findUsersForConnections" property. Its nested holder carries a result count and the user list
 * taken from "mobileUsers". getEntity and getUserResults return that same holder, which stays null
 * when the property is absent from the response.
 */
package com.pelvivio.runner.dataset.retrofit.response.community.connections;

import com.pelvivio.runner.dataset.retrofit.response.BaseResults;
import com.pelvivio.runner.pojo.MobileUser;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

public class FindUsersResults extends BaseResults<FindUsersResults.FindedUsers> {

    @JsonProperty("findUsersForConnections")
    private FindedUsers userResults;

    @Override
    public FindedUsers getEntity() {
        return userResults;
    }

    public FindedUsers getUserResults() {
        return userResults;
    }

    public void setUserResults(FindedUsers userResults) {
        this.userResults = userResults;
    }

    /**
     * With no arguments this annotation names no properties and leaves ignoreUnknown false.
     * Unknown keys inside this nested object are therefore handled by the mapper's own setting,
     * unlike the other response classes here that set ignoreUnknown.
     */
    @JsonIgnoreProperties
    public static class FindedUsers implements Serializable {
        private Integer numResults;
        @JsonProperty("mobileUsers")
        private List<MobileUser> users;

        public Integer getNumResults() {
            return this.numResults;
        }

        public List<MobileUser> getUsers() {
            return this.users;
        }

        public void setNumResults(Integer numResults) {
            this.numResults = numResults;
        }

        public void setUsers(List<MobileUser> users) {
            this.users = users;
        }
    }
}
