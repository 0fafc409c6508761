/*
 * Holds an image URL and a target URL, filled from explicit values, from a JSON object, or from a
 * com.pelvivio.runner.pojo.PostImageAndLink, and passed between components as a Parcelable.
 */
package com.pelvivio.aps.runner.model.data.feed;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class PostImageAndLink implements Parcelable {
    private static final String KEY_IMAGE_URL = "imageUrl";
    private static final String KEY_TARGET_URL = "targetUrl";
    private String imageUrl;
    private String targetUrl;

    public PostImageAndLink(String imageUrl, String targetUrl) {
        this.imageUrl = imageUrl;
        this.targetUrl = targetUrl;
    }

    /**
     * Each URL is set only when its key exists; a null json or a missing key leaves that URL null.
     */
    public PostImageAndLink(JSONObject json) throws JSONException {
        if (json != null) {
            if (json.has(KEY_IMAGE_URL)) {
                this.imageUrl = json.getString(KEY_IMAGE_URL);
            }
            if (json.has(KEY_TARGET_URL)) {
                this.targetUrl = json.getString(KEY_TARGET_URL);
            }
        }
    }

    /**
     * A null pojo returns at once and leaves both URLs null.
     */
    public PostImageAndLink(com.pelvivio.runner.pojo.PostImageAndLink postImageAndLink) {
        if (postImageAndLink == null) {
            return;
        }
        this.imageUrl = postImageAndLink.getImageUrl();
        this.targetUrl = postImageAndLink.getTargetUrl();
    }

    /**
     * Reads the two strings in the order writeToParcel writes them, image URL first; swapping
     * either side would exchange the two values.
     */
    protected PostImageAndLink(Parcel in) {
        this.imageUrl = in.readString();
        this.targetUrl = in.readString();
    }

    public static final Creator<PostImageAndLink> CREATOR = new Creator<PostImageAndLink>() {
        @Override
        public PostImageAndLink createFromParcel(Parcel in) {
            return new PostImageAndLink(in);
        }

        @Override
        public PostImageAndLink[] newArray(int size) {
            return new PostImageAndLink[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    public String getTargetUrl() {
        return this.targetUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.imageUrl);
        parcel.writeString(this.targetUrl);
    }
}
