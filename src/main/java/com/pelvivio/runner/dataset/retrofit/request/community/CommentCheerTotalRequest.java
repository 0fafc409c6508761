/*
 * Request body listing workout ids, each wrapped in its own Guid object.
 */
package com.pelvivio.runner.dataset.retrofit.request.community;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

/**
 * The workouts whose comment and high-five totals are wanted: {"guids":[{"guid":"..."}]}.
 */
public class CommentCheerTotalRequest extends CommunityVersionRequest {

    @JsonProperty("guids")
    private List<Guid> guidList;

    public List<Guid> getGuidList() {
        return guidList;
    }

    public void setGuidList(List<Guid> guidList) {
        this.guidList = guidList;
    }

    /**
     * One id per element; Jackson writes it through getGuid under the guid key.
     */
    public static class Guid implements Serializable {
        private String guid;

        public Guid(String guid) {
            this.guid = guid;
        }

        public String getGuid() {
            return guid;
        }
    }
}
