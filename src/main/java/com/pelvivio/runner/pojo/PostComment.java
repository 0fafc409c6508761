/*
 * Jackson bean for one comment on a post, filled through its setters with unknown keys skipped.
 * Only createdDate goes through DatetimeDeserializer, so that deserializer alone decides which
 * date text the server may send.
 */
package com.pelvivio.runner.pojo;

import com.pelvivio.runner.dataset.retrofit.jsonutils.DatetimeDeserializer;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.io.Serializable;
import java.util.Date;

/**
 * A comment on a post: {"userId","displayName","message","pictureUrl","createdDate","userType"}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PostComment implements Serializable {

    /**
     * A primitive long, so a comment sent without userId reads as 0, not null.
     */
    private long userId;
    private String displayName;
    private String message;
    private String pictureUrl;
    /**
     * Without this annotation Jackson would apply its default Date handling. With it, the custom
     * deserializer decides how the server's date text becomes a Date.
     */
    @JsonDeserialize(using = DatetimeDeserializer.class)
    private Date createdDate;
    /**
     * Kept as the server's text and not mapped to any enum here, so callers compare the raw value.
     */
    private String userType;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }
}
