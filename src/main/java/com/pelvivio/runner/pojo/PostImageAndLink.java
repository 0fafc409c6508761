/*
 * Jackson bean that holds the two URLs of an image-and-link post as plain strings; unknown keys
 * are skipped.
 */
package com.pelvivio.runner.pojo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * The image and link of an IMAGEANDLINK post: {"imageUrl","targetUrl"}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PostImageAndLink implements Serializable {

    private String imageUrl;
    /**
     * Stored apart from imageUrl; nothing in this class checks or rewrites either value.
     */
    private String targetUrl;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }
}
