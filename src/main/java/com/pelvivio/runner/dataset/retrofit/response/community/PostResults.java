/*
 * Response wrapper holding one Post, read from the "postDetails" property and returned unchanged
 * by getEntity.
 */
package com.pelvivio.runner.dataset.retrofit.response.community;

import com.pelvivio.runner.dataset.retrofit.response.BaseResults;
import com.pelvivio.runner.pojo.Post;

public class PostResults extends BaseResults<Post> {

    private Post postDetails;

    @Override
    public Post getEntity() {
        return postDetails;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass() comparison means a subclass instance is never equal; equality and hash
        // rest on postDetails alone, and Post's own equals decides, with hash 0 when it is null.
        if (o == null || getClass() != o.getClass()) return false;

        PostResults that = (PostResults) o;

        return postDetails != null ? postDetails.equals(that.postDetails) : that.postDetails == null;

    }

    public Post getPostDetails() {
        return postDetails;
    }

    @Override
    public int hashCode() {
        return postDetails != null ? postDetails.hashCode() : 0;
    }

    public void setPostDetails(Post postDetails) {
        this.postDetails = postDetails;
    }
}
