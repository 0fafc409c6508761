/*
 * Unpacks the comments on a workout: the key getWorkoutComments leads to a GetWorkoutComments
 * object whose comments array becomes a list of WorkoutComment. Both levels ignore JSON keys they
 * do not declare, so extra server fields do not stop parsing.
 */
package com.ralnoro.consumer.spider.apis.response;

import com.ralnoro.consumer.spider.apis.domain.WorkoutComment;
import com.ralnoro.consumer.spider.rest.BaseResults;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class WorkoutCommentsResults extends BaseResults {
    @JsonProperty(value = "getWorkoutComments")
    private GetWorkoutComments workoutComments;

    public GetWorkoutComments getWorkoutComments() {
        return workoutComments;
    }

    public void setWorkoutComments(GetWorkoutComments workoutComments) {
        this.workoutComments = workoutComments;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class GetWorkoutComments implements Serializable {

        /**
         * Stays null, not empty, when the comments key is absent, so callers must check for null
         * before iterating.
         */
        @JsonProperty(value = "comments")
        private List<WorkoutComment> workoutCommentList;

        public List<WorkoutComment> getWorkoutCommentList() {
            return workoutCommentList;
        }

        public void setWorkoutCommentList(List<WorkoutComment> workoutCommentList) {
            this.workoutCommentList = workoutCommentList;
        }
    }
}
