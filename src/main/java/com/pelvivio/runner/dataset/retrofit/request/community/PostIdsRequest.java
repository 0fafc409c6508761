/*
 * Request body carrying a list of post ids, compared and hashed by the inherited state plus the
 * list.
 */
package com.pelvivio.runner.dataset.retrofit.request.community;

import java.util.List;

public class PostIdsRequest extends CommunityVersionRequest {

    private List<Long> ids;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Unlike a getClass() test, instanceof lets a subclass instance compare equal here.
        if (!(o instanceof PostIdsRequest)) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }

        PostIdsRequest that = (PostIdsRequest) o;

        if (ids != null) {
            // List equality goes by element and order, so [1, 2] and [2, 1] differ; a null list
            // only matches another null list.
            return ids.equals(that.ids);
        } else {
            return that.ids == null;
        }
    }

    public List<Long> getIds() {
        return ids;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (ids != null ? ids.hashCode() : 0);
        return result;
    }

    public void setIds(List<Long> ids) {
        this.ids = ids;
    }
}
