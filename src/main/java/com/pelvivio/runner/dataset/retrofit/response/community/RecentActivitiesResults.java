/*
 * Response wrapper for recent activities: the JSON object under "getRecentActivity" becomes a
 * GetRecentActivity whose "events" array holds the activities. getEntity reaches the list through
 * the package-level static extractActivities helper, which reads the private field directly.
 */
package com.pelvivio.runner.dataset.retrofit.response.community;

import com.pelvivio.runner.dataset.retrofit.response.BaseResults;
import com.pelvivio.runner.pojo.RecentActivity;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

/**
 * Results wrapping a list of RecentActivity objects.
 */
public class RecentActivitiesResults extends BaseResults<List<RecentActivity>> {

    @JsonProperty("getRecentActivity")
    private GetRecentActivity recentActivities;

    @Override
    public List<RecentActivity> getEntity() {
        // Null when "getRecentActivity" is absent; when that object is present without "events",
        // the list inside is null too.
        return recentActivities != null ? GetRecentActivity.extractActivities(recentActivities) : null;
    }

    public GetRecentActivity getRecentActivities() {
        return recentActivities;
    }

    public void setRecentActivities(GetRecentActivity recentActivities) {
        this.recentActivities = recentActivities;
    }

    static public class GetRecentActivity implements Serializable {
        @JsonProperty("events")
        private List<RecentActivity> activityList;
        private Integer numResults;

        /**
         * Returns a raw List, so the typed result in getEntity comes through an unchecked
         * conversion; the numResults count is never consulted.
         */
        static List extractActivities(GetRecentActivity getRecentActivity) {
            return getRecentActivity.activityList;
        }

        public List<RecentActivity> getActivityList() {
            return activityList;
        }

        public Integer getNumResults() {
            return numResults;
        }

        public void setActivityList(List<RecentActivity> activityList) {
            this.activityList = activityList;
        }

        public void setNumResults(Integer numResults) {
            this.numResults = numResults;
        }
    }
}
