/*
 * Wraps a single Post under the key postDetails. Equality and hashing depend only on that post, so
 * two wrappers holding equal posts compare equal.
 */
package com.ralnoro.consumer.spider.apis.response;

import com.pelvivio.runner.pojo.Post;
import com.ralnoro.consumer.spider.rest.BaseResults;

/**
 * A result wrapper for a single feed post detail
 */
public class PostResults extends BaseResults {
    private Post postDetails;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PostResults that = (PostResults) o;

        // Null-safe comparison: true when both posts are null, otherwise whatever Post.equals
        // reports.
        return !(postDetails != null ? !postDetails.equals(that.postDetails) : that.postDetails != null);
    }

    public Post getPostDetails() {
        return postDetails;
    }

    @Override
    public int hashCode() {
        // A null post hashes to 0, which matches the equals rule that two null posts are equal.
        return postDetails != null ? postDetails.hashCode() : 0;
    }

    public void setPostDetails(Post postDetails) {
        this.postDetails = postDetails;
    }
}
