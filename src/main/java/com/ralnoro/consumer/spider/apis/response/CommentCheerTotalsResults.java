/*
 * Holds the decoded answer of a per-workout comment and high-five count lookup. The outer object
 * wraps one CommentCheerTotals, which carries a result count and a list of TotalsOfWorkout
 * entries. Each entry pairs one workout id with its two counters. All numbers are boxed Integer
 * values, so a key absent from the JSON leaves its field null rather than zero.
 */
package com.ralnoro.consumer.spider.apis.response;

import com.ralnoro.consumer.spider.rest.BaseResults;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

public class CommentCheerTotalsResults extends BaseResults {

    /**
     * The JSON key getCommentHighFiveTotals is read into and written from this field, even though
     * the accessors use the name commentCheerTotals.
     */
    @JsonProperty(value = "getCommentHighFiveTotals")
    private CommentCheerTotals commentCheerTotals;

    public CommentCheerTotals getCommentCheerTotals() {
        return commentCheerTotals;
    }

    public void setCommentCheerTotals(final CommentCheerTotals commentCheerTotals) {
        this.commentCheerTotals = commentCheerTotals;
    }

    public static class CommentCheerTotals implements Serializable {

        /**
         * Set separately from the list, so nothing here keeps it equal to the list's size.
         */
        private Integer numResults;

        /**
         * Filled from the JSON array named totals rather than from a key matching the field name.
         */
        @JsonProperty(value = "totals")
        private List<TotalsOfWorkout> totalsOfWorkoutList;

        public Integer getNumResults() {
            return numResults;
        }

        public List<TotalsOfWorkout> getTotalsOfWorkoutList() {
            return totalsOfWorkoutList;
        }

        public void setNumResults(Integer numResults) {
            this.numResults = numResults;
        }

        public void setTotalsOfWorkoutList(List<TotalsOfWorkout> totalsOfWorkoutList) {
            this.totalsOfWorkoutList = totalsOfWorkoutList;
        }
    }

    public static class TotalsOfWorkout implements Serializable {

        private Integer commentTotal;

        private Integer highFiveTotal;

        private String workoutGuid;

        public Integer getCommentTotal() {
            return commentTotal;
        }

        public Integer getHighFiveTotal() {
            return highFiveTotal;
        }

        public String getWorkoutGuid() {
            return workoutGuid;
        }

        public void setCommentTotal(Integer commentTotal) {
            this.commentTotal = commentTotal;
        }

        public void setHighFiveTotal(Integer highFiveTotal) {
            this.highFiveTotal = highFiveTotal;
        }

        public void setWorkoutGuid(String workoutGuid) {
            this.workoutGuid = workoutGuid;
        }
    }
}
