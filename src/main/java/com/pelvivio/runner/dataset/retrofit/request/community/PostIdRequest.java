/*
 * Request body naming one post by id, with equality and hash built on the inherited state plus
 * postId.
 */
package com.pelvivio.runner.dataset.retrofit.request.community;

public class PostIdRequest extends CommunityVersionRequest {

    private Long postId;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass() test means a subclass instance never equals a PostIdRequest, even with
        // the same postId.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        PostIdRequest that = (PostIdRequest) o;

        return postId != null ? postId.equals(that.postId) : that.postId == null;

    }

    public Long getPostId() {
        return postId;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Example: a parent hash of 7 and postId 5 give 31*7+5 = 222; a null postId adds 0.
        result = 31 * result + (postId != null ? postId.hashCode() : 0);
        return result;
    }

    public void setPostId(Long postId) {
        this.postId = postId;
    }
}
