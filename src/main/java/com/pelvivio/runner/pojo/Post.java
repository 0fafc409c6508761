/*
 * Represents a feed post with its author, optional workout and image-and-link attachments,
 * comments and cheers, bound from JSON by Jackson and passed between components as a Parcelable.
 * writeToParcel and the Parcel constructor form one wire format: scalars first, a -1 marker for a
 * missing date, three nested objects through Java serialization, then two lists, and both sides
 * must change together. equals and hashCode cover every field, including nested objects and lists,
 * so two posts match only when all their content matches.
 */
package com.pelvivio.runner.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelvivio.runner.dataset.retrofit.jsonutils.DatetimeDeserializer;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Post implements Serializable, Parcelable {
    public static final Creator<Post> CREATOR = new Creator<Post>() {
        @Override
        public Post createFromParcel(Parcel in) {
            return new Post(in);
        }

        @Override
        public Post[] newArray(int size) {
            return new Post[size];
        }
    };

    private Long postId;
    private String message;
    private String postType;
    /**
     * Parsed by DatetimeDeserializer instead of Jackson's default date handling.
     */
    @JsonDeserialize(using = DatetimeDeserializer.class)
    private Date createdDate;
    private int commentTotal;
    private int highFiveTotal;
    /**
     * Filled from the JSON key canIHighFive.
     */
    @JsonProperty("canIHighFive")
    private boolean canCheer;
    private Author author;
    private PostWorkout workoutSummary;
    private PostImageAndLink imageAndLink;
    private List<PostComment> comments;
    /**
     * Filled from the JSON key highFives; highFiveTotal is a separate count that nothing here
     * keeps in step with this list.
     */
    @JsonProperty("highFives")
    private List<PostCheer> cheers;

    public Post() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; inserting or reordering a field
     * on one side only shifts every later read.
     */
    protected Post(Parcel in) {
        postId = (Long) in.readValue(Long.class.getClassLoader());
        message = in.readString();
        postType = in.readString();
        long tmpCreatedDate = in.readLong();
        // -1 is the marker writeToParcel uses for a null date, so it maps back to null; any other
        // value is milliseconds since the epoch.
        createdDate = tmpCreatedDate == -1 ? null : new Date(tmpCreatedDate);
        commentTotal = in.readInt();
        highFiveTotal = in.readInt();
        canCheer = in.readByte() != 0;
        // These three are written with writeSerializable, so they go through Java serialization
        // instead of Author's own Parcelable code, and the casts rely on the same types having
        // been written.
        author = (Author) in.readSerializable();
        workoutSummary = (PostWorkout) in.readSerializable();
        imageAndLink = (PostImageAndLink) in.readSerializable();
        // Both lists are created here before reading, so an unparceled post never has null
        // comments or cheers, whatever was written.
        comments = new ArrayList<>();
        in.readList(comments, PostComment.class.getClassLoader());
        cheers = new ArrayList<>();
        in.readList(cheers, PostCheer.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(postId);
        dest.writeString(message);
        dest.writeString(postType);
        // A null date is written as -1 because writeLong cannot carry null.
        dest.writeLong(createdDate != null ? createdDate.getTime() : -1L);
        dest.writeInt(commentTotal);
        dest.writeInt(highFiveTotal);
        dest.writeByte((byte) (canCheer ? 1 : 0));
        dest.writeSerializable(author);
        dest.writeSerializable(workoutSummary);
        dest.writeSerializable(imageAndLink);
        // writeList writes each element as a typed value, so PostComment and PostCheer elements
        // must be types a Parcel can write, such as Parcelable or Serializable.
        dest.writeList(comments);
        dest.writeList(cheers);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Post)) return false;

        Post post = (Post) o;

        // Primitive fields are compared first as the cheapest checks; the nested Author, workout,
        // image-and-link and list comparisons rely on those types' own equals.
        if (commentTotal != post.commentTotal) return false;
        if (highFiveTotal != post.highFiveTotal) return false;
        if (canCheer != post.canCheer) return false;
        if (postId != null ? !postId.equals(post.postId) : post.postId != null) return false;
        if (message != null ? !message.equals(post.message) : post.message != null) return false;
        if (postType != null ? !postType.equals(post.postType) : post.postType != null)
            return false;
        if (createdDate != null ? !createdDate.equals(post.createdDate) : post.createdDate != null)
            return false;
        if (author != null ? !author.equals(post.author) : post.author != null) return false;
        if (workoutSummary != null ? !workoutSummary.equals(post.workoutSummary) : post.workoutSummary != null)
            return false;
        if (imageAndLink != null ? !imageAndLink.equals(post.imageAndLink) : post.imageAndLink != null)
            return false;
        if (comments != null ? !comments.equals(post.comments) : post.comments != null)
            return false;
        return cheers != null ? cheers.equals(post.cheers) : post.cheers == null;

    }

    public Author getAuthor() {
        return author;
    }

    public List<PostCheer> getCheers() {
        return cheers;
    }

    public int getCommentTotal() {
        return commentTotal;
    }

    public List<PostComment> getComments() {
        return comments;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public int getHighFiveTotal() {
        return highFiveTotal;
    }

    public PostImageAndLink getImageAndLink() {
        return imageAndLink;
    }

    public String getMessage() {
        return message;
    }

    public Long getPostId() {
        return postId;
    }

    public String getPostType() {
        return postType;
    }

    public PostWorkout getWorkoutSummary() {
        return workoutSummary;
    }

    @Override
    public int hashCode() {
        // Each step multiplies by 31 and adds the next field's hash, in the same order equals
        // checks them; null or false adds 0, the two totals add their own values, and int overflow
        // wraps silently, which does not matter for hashing.
        int result = postId != null ? postId.hashCode() : 0;
        result = 31 * result + (message != null ? message.hashCode() : 0);
        result = 31 * result + (postType != null ? postType.hashCode() : 0);
        result = 31 * result + (createdDate != null ? createdDate.hashCode() : 0);
        result = 31 * result + commentTotal;
        result = 31 * result + highFiveTotal;
        result = 31 * result + (canCheer ? 1 : 0);
        result = 31 * result + (author != null ? author.hashCode() : 0);
        result = 31 * result + (workoutSummary != null ? workoutSummary.hashCode() : 0);
        result = 31 * result + (imageAndLink != null ? imageAndLink.hashCode() : 0);
        result = 31 * result + (comments != null ? comments.hashCode() : 0);
        result = 31 * result + (cheers != null ? cheers.hashCode() : 0);
        return result;
    }

    public boolean isCanCheer() {
        return canCheer;
    }

    public void setAuthor(Author author) {
        this.author = author;
    }

    public void setCanCheer(boolean canCheer) {
        this.canCheer = canCheer;
    }

    public void setCheers(List<PostCheer> cheers) {
        this.cheers = cheers;
    }

    public void setCommentTotal(int commentTotal) {
        this.commentTotal = commentTotal;
    }

    public void setComments(List<PostComment> comments) {
        this.comments = comments;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public void setHighFiveTotal(int highFiveTotal) {
        this.highFiveTotal = highFiveTotal;
    }

    public void setImageAndLink(PostImageAndLink imageAndLink) {
        this.imageAndLink = imageAndLink;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPostId(Long postId) {
        this.postId = postId;
    }

    public void setPostType(String postType) {
        this.postType = postType;
    }

    public void setWorkoutSummary(PostWorkout workoutSummary) {
        this.workoutSummary = workoutSummary;
    }
}
