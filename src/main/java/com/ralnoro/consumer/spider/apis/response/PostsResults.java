/*
 * Wraps a page of feed posts. PostsResults holds one FeedResults, which holds a count and the list
 * of Post objects read from the JSON array feedResults, so the key feedResults appears at both
 * levels. Equality and hashing at each level depend only on the held values, and a null compares
 * equal to another null.
 */
package com.ralnoro.consumer.spider.apis.response;

import com.pelvivio.runner.pojo.Post;
import com.ralnoro.consumer.spider.rest.BaseResults;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

/**
 * A result wrapper for a feed posts
 */
public class PostsResults extends BaseResults {
    private FeedResults feedResults;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PostsResults that = (PostsResults) o;

        return !(feedResults != null ? !feedResults.equals(that.feedResults) : that.feedResults != null);
    }

    public FeedResults getFeedResults() {
        return feedResults;
    }

    @Override
    public int hashCode() {
        return feedResults != null ? feedResults.hashCode() : 0;
    }

    public void setFeedResults(FeedResults feedResults) {
        this.feedResults = feedResults;
    }

    public static class FeedResults implements Serializable {
        /**
         * A primitive int, so a missing count reads as 0 rather than null.
         */
        private int numResults;

        @JsonProperty(value = "feedResults")
        private List<Post> results;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            FeedResults that = (FeedResults) o;

            // The counts must match first; the lists are then compared element by element, in
            // order, through Post.equals.
            return numResults == that.numResults
                    && !(results != null ? !results.equals(that.results) : that.results != null);
        }

        public int getNumResults() {
            return numResults;
        }

        public List<Post> getResults() {
            return results;
        }

        @Override
        public int hashCode() {
            // Uses the usual multiply-by-31 combination: numResults 2 with a null list gives 31 *
            // 2 + 0 = 62.
            int result = numResults;
            result = 31 * result + (results != null ? results.hashCode() : 0);
            return result;
        }

        public void setNumResults(int numResults) {
            this.numResults = numResults;
        }

        public void setResults(List<Post> results) {
            this.results = results;
        }
    }
}
