/*
 * Serializable holder for static app content: search-screen texts plus a server update date, a
 * local update date and a content version. Equality, hashing and the string form all cover the
 * same four fields, so two instances match only when all four agree, with a null field equal only
 * to null.
 */
package com.pelvivio.aps.runner.model.data;

import java.io.Serializable;
import java.util.Date;

/**
 * Bean class to hold application static content.
 */

public class AppStaticContent implements Serializable {
    /**
     * Format version that new instances start with; setVersion can store any other value, which
     * then takes part in equality.
     */
    public static final int CONTENT_VERSION = 1;

    private SearchContent mSearchContent;
    private Date mUpdatedDate;
    private Date mLocalUpdateDate;
    private int mVersion = CONTENT_VERSION;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass rather than instanceof, so an instance of a subclass never equals a plain
        // instance.
        if (o == null || getClass() != o.getClass()) return false;

        AppStaticContent that = (AppStaticContent) o;

        if (mVersion != that.mVersion) return false;
        // Null-safe comparison: two null fields count as equal, while null against non-null does
        // not.
        if (mSearchContent != null ? !mSearchContent.equals(that.mSearchContent) : that.mSearchContent != null)
            return false;
        if (mUpdatedDate != null ? !mUpdatedDate.equals(that.mUpdatedDate) : that.mUpdatedDate != null)
            return false;
        return mLocalUpdateDate != null ? mLocalUpdateDate.equals(that.mLocalUpdateDate) : that.mLocalUpdateDate == null;

    }

    public Date getLocalUpdateDate() {
        return mLocalUpdateDate;
    }

    public SearchContent getSearchContent() {
        return mSearchContent;
    }

    public Date getUpdatedDate() {
        return mUpdatedDate;
    }

    public int getVersion() {
        return mVersion;
    }

    @Override
    public int hashCode() {
        // Combines the fields in the same order as equals with multiplier 31; with all three
        // object fields null and version 1 the result is ((0·31+0)·31+0)·31+1 = 1.
        int result = mSearchContent != null ? mSearchContent.hashCode() : 0;
        result = 31 * result + (mUpdatedDate != null ? mUpdatedDate.hashCode() : 0);
        result = 31 * result + (mLocalUpdateDate != null ? mLocalUpdateDate.hashCode() : 0);
        result = 31 * result + mVersion;
        return result;
    }

    public void setLocalUpdateDate(Date localUpdateDate) {
        mLocalUpdateDate = localUpdateDate;
    }

    public void setSearchContent(SearchContent searchContent) {
        mSearchContent = searchContent;
    }

    public void setUpdatedDate(Date updatedDate) {
        mUpdatedDate = updatedDate;
    }

    public void setVersion(int version) {
        mVersion = version;
    }

    @Override
    public String toString() {
        return "AppStaticContent{" +
                "mSearchContent=" + mSearchContent +
                ", mUpdatedDate=" + mUpdatedDate +
                ", mLocalUpdateDate=" + mLocalUpdateDate +
                ", mVersion=" + mVersion +
                '}';
    }

    /**
     * The two search texts, nested so they serialize along with the parent, with their own
     * matching equals and hashCode.
     */
    public static class SearchContent implements Serializable {
        private String placeholderMsg;
        private String guidanceMsg;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            SearchContent that = (SearchContent) o;

            if (placeholderMsg != null ? !placeholderMsg.equals(that.placeholderMsg) : that.placeholderMsg != null)
                return false;
            return guidanceMsg != null ? guidanceMsg.equals(that.guidanceMsg) : that.guidanceMsg == null;

        }

        public String getGuidanceMsg() {
            return guidanceMsg;
        }

        public String getPlaceholderMsg() {
            return placeholderMsg;
        }

        @Override
        public int hashCode() {
            // Example: both messages null gives 0; with only guidanceMsg set the result is just
            // its String hash.
            int result = placeholderMsg != null ? placeholderMsg.hashCode() : 0;
            result = 31 * result + (guidanceMsg != null ? guidanceMsg.hashCode() : 0);
            return result;
        }

        public void setGuidanceMsg(String guidanceMsg) {
            this.guidanceMsg = guidanceMsg;
        }

        public void setPlaceholderMsg(String placeholderMsg) {
            this.placeholderMsg = placeholderMsg;
        }

        @Override
        public String toString() {
            return "SearchContent{" +
                    "placeholderMsg='" + placeholderMsg + '\'' +
                    ", guidanceMsg='" + guidanceMsg + '\'' +
                    '}';
        }
    }
}
