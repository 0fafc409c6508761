/*
 * Response wrapper for a list of posts nested two levels deep. The outer "feedResults" object
 * becomes a FeedResults, whose list sits under a second "feedResults" key next to a numResults
 * count. getEntity unwraps both levels. Equality and hashing pass down through FeedResults to the
 * post list and the count.
 */
package com.pelvivio.runner.dataset.retrofit.response.community;

import com.pelvivio.runner.dataset.retrofit.response.BaseResults;
import com.pelvivio.runner.pojo.Post;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

public class PostsResults extends BaseResults<List<Post>> {

    private FeedResults feedResults;

    @Override
    public List<Post> getEntity() {
        // Null when the outer object is missing, and also null when it is present but lacks its
        // list; numResults is neither used here nor checked against the list size.
        return feedResults != null ? feedResults.getResults() : null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PostsResults that = (PostsResults) o;

        return feedResults != null ? feedResults.equals(that.feedResults) : that.feedResults == null;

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

    /**
     * Inner payload; its own equals uses getClass(), so only exact FeedResults instances match.
     */
    public static class FeedResults implements Serializable {
        @JsonProperty("feedResults")
        private List<Post> results;
        private int numResults;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            FeedResults that = (FeedResults) o;

            if (numResults != that.numResults) return false;
            return results != null ? results.equals(that.results) : that.results == null;

        }

        public int getNumResults() {
            return numResults;
        }

        public List<Post> getResults() {
            return results;
        }

        @Override
        public int hashCode() {
            int result = numResults;
            // Example: numResults 3 and an empty list, whose hash is 1, give 31*3+1 = 94.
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
