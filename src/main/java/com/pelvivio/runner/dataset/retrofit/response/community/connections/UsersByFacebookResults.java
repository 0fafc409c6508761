/*
 * Unwraps a Facebook-based user lookup. The findUsersByFacebookInfo property is bound to a nested
 * holder, and getEntity returns only its user list. The holder's numResults can then be read only
 * through getFindUsersByFacebookInfo.
 */
package com.pelvivio.runner.dataset.retrofit.response.community.connections;

import com.pelvivio.runner.dataset.retrofit.response.BaseResults;
import com.pelvivio.runner.pojo.MobileUser;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UsersByFacebookResults extends BaseResults<List<MobileUser>> {

    private FindUsersByFacebookInfo findUsersByFacebookInfo;

    /**
     * Yields null when the holder is absent or carries no users, so callers need a null check
     * rather than an empty-list check.
     */
    @Override
    public List<MobileUser> getEntity() {
        if (findUsersByFacebookInfo != null) {
            return findUsersByFacebookInfo.getUsers();
        }
        return null;
    }

    public FindUsersByFacebookInfo getFindUsersByFacebookInfo() {
        return findUsersByFacebookInfo;
    }

    public void setFindUsersByFacebookInfo(FindUsersByFacebookInfo findUsersByFacebookInfo) {
        this.findUsersByFacebookInfo = findUsersByFacebookInfo;
    }

    // -- INNER CLASS --

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class FindUsersByFacebookInfo implements Serializable {
        private Integer numResults;
        /**
         * Reads from and writes to the "mobileUsers" key. Jackson merges the getter and setter
         * named for users into this same renamed property.
         */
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
