/*
 * Request body carrying the user-search text, set after construction through setQuery.
 */
package com.pelvivio.runner.dataset.retrofit.request.community;

/**
 * A user search: {"query":"..."}.
 */
public class UserQueryRequest extends CommunityVersionRequest {

    private String query;

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }
}
