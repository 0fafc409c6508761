/*
 * Request body for paging through posts: a page size, an optional user, a boundary post id or
 * date-time to page from, a direction flag and a visibility filter. Each optional field is dropped
 * from the JSON when null. maxResults is a primitive int, so it has no null to omit and is 0
 * unless set. equals and hashCode cover the inherited state plus all six fields.
 */
package com.pelvivio.runner.dataset.retrofit.request.community;

import com.pelvivio.runner.dataset.retrofit.jsonutils.ISO8601TimeSerializer;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.Date;

public class UserPostsRequest extends CommunityVersionRequest {

    private int maxResults;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    private Long userId;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private Long boundaryPostId;
    /**
     * The date is written through ISO8601TimeSerializer rather than the mapper's default date
     * handling.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonSerialize(using = ISO8601TimeSerializer.class)
    private Date boundaryDateTime;
    /**
     * Sent under the JSON name "older" rather than "descending", so the JSON key and the Java name
     * differ; a null value omits the key entirely.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("older")
    private Boolean descending;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private String visibility;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof UserPostsRequest)) {
            return false;
        }
        // instanceof admits subclasses; the parent comparison runs first, then each field is
        // compared null-safely in turn, stopping at the first mismatch.
        if (!super.equals(o)) {
            return false;
        }

        UserPostsRequest that = (UserPostsRequest) o;

        if (maxResults != that.maxResults) {
            return false;
        }
        if (userId != null ? !userId.equals(that.userId) : that.userId != null) {
            return false;
        }
        if (boundaryPostId != null ? !boundaryPostId.equals(that.boundaryPostId) : that.boundaryPostId != null) {
            return false;
        }
        // Date equality compares the millisecond instant, so two dates at the same moment match.
        if (boundaryDateTime != null ? !boundaryDateTime.equals(that.boundaryDateTime) : that.boundaryDateTime != null) {
            return false;
        }
        if (descending != null ? !descending.equals(that.descending) : that.descending != null) {
            return false;
        }
        return visibility != null ? visibility.equals(that.visibility) : that.visibility == null;
    }

    public Date getBoundaryDateTime() {
        return boundaryDateTime;
    }

    public Long getBoundaryPostId() {
        return boundaryPostId;
    }


    public Boolean getDescending() {
        return descending;
    }

    public int getMaxResults() {
        return maxResults;
    }

    public Long getUserId() {
        return userId;
    }

    public String getVisibility() {
        return visibility;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (userId != null ? userId.hashCode() : 0);
        // Example: with a parent hash of 1, userId null and maxResults 20, the first step gives
        // 31*1+0 = 31, then 31*31+20 = 981.
        result = 31 * result + maxResults;
        result = 31 * result + (boundaryPostId != null ? boundaryPostId.hashCode() : 0);
        result = 31 * result + (boundaryDateTime != null ? boundaryDateTime.hashCode() : 0);
        result = 31 * result + (descending != null ? descending.hashCode() : 0);
        result = 31 * result + (visibility != null ? visibility.hashCode() : 0);
        return result;
    }

    public void setBoundaryDateTime(Date boundaryDateTime) {
        this.boundaryDateTime = boundaryDateTime;
    }

    public void setBoundaryPostId(Long boundaryPostId) {
        this.boundaryPostId = boundaryPostId;
    }

    public void setDescending(Boolean descending) {
        this.descending = descending;
    }


    public void setMaxResults(int maxResults) {
        this.maxResults = maxResults;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public void setVisibility(String visibility) {
        this.visibility = visibility;
    }
}
