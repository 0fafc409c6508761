/*
 * Carries the identity shown for a post's author: an optional numeric id, a display name, a
 * picture URL and a user type string. It can cross process boundaries as a Parcel through CREATOR
 * and the protected Parcel constructor. equals and hashCode compare all four fields, so two
 * authors match only if each field is equal or null on both sides.
 */
package com.pelvivio.runner.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class Author implements Serializable, Parcelable {
    public static final Creator<Author> CREATOR = new Creator<Author>() {
        @Override
        public Author createFromParcel(Parcel in) {
            return new Author(in);
        }

        @Override
        public Author[] newArray(int size) {
            return new Author[size];
        }
    };

    private Long mobilePersonId;
    private String displayName;
    private String pictureUrl;
    private String userType;

    public Author() {
    }

    protected Author(Parcel in) {
        // readValue pairs with writeValue in writeToParcel, which records a type tag, so a null id
        // survives the round trip; fields must be read in exactly the order they are written or
        // later strings land in the wrong fields.
        mobilePersonId = (Long) in.readValue(Long.class.getClassLoader());
        displayName = in.readString();
        pictureUrl = in.readString();
        userType = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(mobilePersonId);
        dest.writeString(displayName);
        dest.writeString(pictureUrl);
        dest.writeString(userType);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Author)) return false;

        Author author = (Author) o;

        if (mobilePersonId != null ? !mobilePersonId.equals(author.mobilePersonId) : author.mobilePersonId != null)
            return false;
        if (displayName != null ? !displayName.equals(author.displayName) : author.displayName != null)
            return false;
        if (pictureUrl != null ? !pictureUrl.equals(author.pictureUrl) : author.pictureUrl != null)
            return false;
        return userType != null ? userType.equals(author.userType) : author.userType == null;

    }

    public String getDisplayName() {
        return displayName;
    }

    public Long getMobilePersonId() {
        return mobilePersonId;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public String getUserType() {
        return userType;
    }

    @Override
    public int hashCode() {
        // Worked example: id 1 with the three strings null gives 1, then 31, 961 and 29791; a null
        // field adds 0 at its step.
        int result = mobilePersonId != null ? mobilePersonId.hashCode() : 0;
        result = 31 * result + (displayName != null ? displayName.hashCode() : 0);
        result = 31 * result + (pictureUrl != null ? pictureUrl.hashCode() : 0);
        result = 31 * result + (userType != null ? userType.hashCode() : 0);
        return result;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setMobilePersonId(Long mobilePersonId) {
        this.mobilePersonId = mobilePersonId;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }
}
