/*
 * Request body naming one user by id, with the id dropped from the JSON when null.
 */
package com.pelvivio.runner.dataset.retrofit.request.community;

import com.fasterxml.jackson.annotation.JsonInclude;

public class UserIdRequest extends CommunityVersionRequest {

    @JsonInclude(JsonInclude.Include.NON_NULL)
    private Long userId;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof UserIdRequest)) {
            return false;
        }

        // Equality looks at userId alone; no super.equals call is made, so inherited state takes
        // no part.
        UserIdRequest that = (UserIdRequest) o;

        if (userId != null) {
            return userId.equals(that.userId);
        } else {
            return that.userId == null;
        }
    }

    public Long getUserId() {
        return userId;
    }

    @Override
    public int hashCode() {
        // Matches equals: the hash comes from userId only, and is 0 when it is null.
        return userId != null ? userId.hashCode() : 0;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }
}
