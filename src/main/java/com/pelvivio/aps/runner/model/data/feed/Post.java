/*
 * Represents a feed post: its id, message, type, creation date, comment and high-five counts,
 * whether a high-five is allowed, its author, an optional workout summary and image/link, and
 * lists of comments and high-fives. It can be built from explicit values, a feed JSON object, a
 * com.pelvivio.runner.pojo.Post or a Parcel. The JSON path parses createdDate with
 * FeedConstants.UTC_DATE_FORMAT and builds the nested Author, PostWorkout, PostImageAndLink,
 * PostComment and PostCheer objects from sub-objects. The pojo path converts each nested pojo with
 * the matching constructor. writeToParcel and the Parcel constructor must keep the same field
 * order, using -1 to mark a null post type or date.
 */
package com.pelvivio.aps.runner.model.data.feed;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * POJO for {@link com.pelvivio.runner.pojo.Post}
 */
public class Post implements Parcelable {
    /* private properties */
    private static final String KEY_POST_ID = "postId";
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_POST_TYPE = "postType";
    private static final String KEY_CREATED_DATE = "createdDate";
    private static final String KEY_COMMENT_TOTAL = "commentTotal";
    private static final String KEY_HIGH_FIVE_TOTAL = "highFiveTotal";
    private static final String KEY_CAN_I_HIGH_FIVE = "canIHighFive";
    private static final String KEY_AUTHOR = "author";
    private static final String KEY_WORKOUT_SUMMARY = "workoutSummary";
    private static final String KEY_IMAGE_AND_LINK = "imageAndLink";
    private static final String KEY_HIGH_FIVES = "highFives";
    private static final String KEY_COMMENTS = "comments";

    /**
     * <p>
     * {@link com.pelvivio.runner.pojo.Post#getPostId()}
     */
    private Long postId;
    /**
     * <p>
     * {@link com.pelvivio.runner.pojo.Post#getMessage()}
     */
    private String message;
    /**
     * <p>
     * {@link com.pelvivio.runner.pojo.Post#getPostType()}
     */
    private PostType postType;
    /**
     * <p>
     * {@link com.pelvivio.runner.pojo.Post#getCreatedDate()}
     */
    private Date createdDate;
    /**
     * <p>
     * {@link com.pelvivio.runner.pojo.Post#getCommentTotal()}
     */
    private int commentTotal;
    /**
     * <p>
     * {@link com.pelvivio.runner.pojo.Post#getHighFiveTotal()}
     */
    private int highFiveTotal;

    /**
     * <p>
     * {@link com.pelvivio.runner.pojo.Post#isCanCheer()}
     */
    private boolean canIHighFive;
    /**
     * <p>
     * {@link com.pelvivio.runner.pojo.Post#getAuthor()}
     */
    private Author author;
    /**
     * <p>
     * {@link com.pelvivio.runner.pojo.Post#getWorkoutSummary()}
     */
    private PostWorkout workoutSummary;
    /**
     * <p>
     * {@link com.pelvivio.runner.pojo.Post#getImageAndLink()}
     */
    private PostImageAndLink imageAndLink;
    /**
     * <p>
     * {@link com.pelvivio.runner.pojo.Post#getComments()}
     */
    private List<PostComment> comments;
    /**
     * <p>
     * {@link com.pelvivio.runner.pojo.Post#getCheers()}
     */
    private List<PostCheer> highFives;

    /**
     * The primitive postId is boxed into the Long field, so a post built this way always has an
     * id.
     */
    public Post(long postId, String message, PostType postType, Date createdDate, int commentTotal, int highFiveTotal,
                boolean canIHighFive, Author author, PostWorkout workoutSummary, PostImageAndLink imageAndLink,
                List<PostComment> comments, List<PostCheer> highFives) {
        this.postId = postId;
        this.message = message;
        this.postType = postType;
        this.createdDate = createdDate;
        this.commentTotal = commentTotal;
        this.highFiveTotal = highFiveTotal;
        this.canIHighFive = canIHighFive;
        this.author = author;
        this.workoutSummary = workoutSummary;
        this.imageAndLink = imageAndLink;
        this.comments = comments;
        this.highFives = highFives;
    }

    /**
     * Every key is optional. Missing keys leave postId, message, type, date and nested objects
     * null and the counts 0.
     */
    public Post(JSONObject json) throws JSONException {
        // Returning here skips the canIHighFive default below, so a null object yields false while
        // a missing key yields true.
        if (json == null) {
            return;
        }

        if (json.has(KEY_POST_ID)) {
            postId = json.getLong(KEY_POST_ID);
        }

        if (json.has(KEY_MESSAGE)) {
            message = json.getString(KEY_MESSAGE);
        }

        if (json.has(KEY_POST_TYPE)) {
            postType = PostType.valueForName(json.getString(KEY_POST_TYPE));
        }

        if (json.has(KEY_CREATED_DATE)) {
            // An unparseable date string leaves createdDate null rather than failing the whole
            // post. FeedConstants.UTC_DATE_FORMAT is one shared static instance, so concurrent
            // parses share its state.
            try {
                createdDate = FeedConstants.UTC_DATE_FORMAT.parse(json.getString(KEY_CREATED_DATE));
            } catch (ParseException e) {
                createdDate = null;
            }
        }

        if (json.has(KEY_COMMENT_TOTAL)) {
            commentTotal = json.getInt(KEY_COMMENT_TOTAL);
        }

        if (json.has(KEY_HIGH_FIVE_TOTAL)) {
            highFiveTotal = json.getInt(KEY_HIGH_FIVE_TOTAL);
        }

        if (json.has(KEY_CAN_I_HIGH_FIVE)) {
            canIHighFive = json.getBoolean(KEY_CAN_I_HIGH_FIVE);
        } else {
            // A missing flag is treated as permission to high-five.
            canIHighFive = true;
        }

        // These three keys are not checked for JSON null, so a null value makes getJSONObject
        // throw JSONException, unlike the comments and highFives checks below.
        if (json.has(KEY_AUTHOR)) {
            author = new Author(json.getJSONObject(KEY_AUTHOR));
        }

        if (json.has(KEY_WORKOUT_SUMMARY)) {
            workoutSummary = new PostWorkout(json.getJSONObject(KEY_WORKOUT_SUMMARY));
        }

        if (json.has(KEY_IMAGE_AND_LINK)) {
            imageAndLink = new PostImageAndLink(json.getJSONObject(KEY_IMAGE_AND_LINK));
        }

        // A missing or null array leaves comments null, and an empty array yields an empty list.
        // Each element must be an object, or getJSONObject throws.
        if (json.has(KEY_COMMENTS) && !json.isNull(KEY_COMMENTS)) {
            JSONArray commentList = json.getJSONArray(KEY_COMMENTS);
            if (commentList != null) {
                comments = new ArrayList<>();
                for (int i = 0; i < commentList.length(); i++) {
                    comments.add(new PostComment(commentList.getJSONObject(i)));
                }
            }
        }

        if (json.has(KEY_HIGH_FIVES) && !json.isNull(KEY_HIGH_FIVES)) {
            JSONArray cheerList = json.getJSONArray(KEY_HIGH_FIVES);
            if (cheerList != null) {
                highFives = new ArrayList<>();
                for (int i = 0; i < cheerList.length(); i++) {
                    highFives.add(new PostCheer(cheerList.getJSONObject(i)));
                }
            }
        }
    }

    /**
     * inPost must be non-null, because its getters are called immediately.
     */
    public Post(com.pelvivio.runner.pojo.Post inPost) {
        this.postId = inPost.getPostId();
        this.message = inPost.getMessage();
        this.postType = PostType.valueForName(inPost.getPostType());
        this.createdDate = inPost.getCreatedDate();
        this.commentTotal = inPost.getCommentTotal();
        this.highFiveTotal = inPost.getHighFiveTotal();
        this.canIHighFive = inPost.isCanCheer();

        if (inPost.getAuthor() != null) {
            this.author = new Author(inPost.getAuthor());
        }

        if (inPost.getWorkoutSummary() != null) {
            this.workoutSummary = new PostWorkout(inPost.getWorkoutSummary());
        }

        if (inPost.getImageAndLink() != null) {
            this.imageAndLink = new PostImageAndLink(inPost.getImageAndLink());
        }

        // A null list and an empty list both leave the field null, whereas the JSON path turns an
        // empty array into an empty list.
        if (inPost.getComments() != null && inPost.getComments().size() > 0) {
            this.comments = new ArrayList<>();
            for (com.pelvivio.runner.pojo.PostComment c : inPost.getComments()) {
                this.comments.add(new PostComment(c));
            }
        }

        if (inPost.getCheers() != null && inPost.getCheers().size() > 0) {
            this.highFives = new ArrayList<>();
            for (com.pelvivio.runner.pojo.PostCheer c : inPost.getCheers()) {
                this.highFives.add(new PostCheer(c));
            }
        }
    }

    /**
     * Reads in the same order as writeToParcel. createTypedArrayList returns null when a null list
     * was written, so a null list survives the round trip as null.
     */
    protected Post(Parcel in) {
        postId = in.readLong();
        message = in.readString();
        int tmpPostType = in.readInt();
        postType = tmpPostType == -1 ? null : PostType.values()[tmpPostType];
        long tmpCreatedDate = in.readLong();
        // -1 marks a null date, so a Date of exactly -1 ms since the epoch would also read back as
        // null.
        createdDate = tmpCreatedDate == -1 ? null : new Date(tmpCreatedDate);
        commentTotal = in.readInt();
        highFiveTotal = in.readInt();
        canIHighFive = in.readByte() != 0;
        author = in.readParcelable(Author.class.getClassLoader());
        workoutSummary = in.readParcelable(PostWorkout.class.getClassLoader());
        imageAndLink = in.readParcelable(PostImageAndLink.class.getClassLoader());
        comments = in.createTypedArrayList(PostComment.CREATOR);
        highFives = in.createTypedArrayList(PostCheer.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Author getAuthor() {
        return author;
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

    public List<PostCheer> getHighFives() {
        return highFives;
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

    public PostType getPostType() {
        return postType;
    }

    public PostWorkout getWorkoutSummary() {
        return workoutSummary;
    }

    public boolean isCanIHighFive() {
        return canIHighFive;
    }

    public void setAuthor(Author author) {
        this.author = author;
    }

    public void setCanIHighFive(boolean canIHighFive) {
        this.canIHighFive = canIHighFive;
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

    public void setHighFives(List<PostCheer> highFives) {
        this.highFives = highFives;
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

    public void setPostType(PostType postType) {
        this.postType = postType;
    }

    public void setWorkoutSummary(PostWorkout workoutSummary) {
        this.workoutSummary = workoutSummary;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // postId is unboxed here, so it must be non-null; a post built from JSON without a postId,
        // or from a null object, throws NullPointerException.
        dest.writeLong(postId);
        dest.writeString(message);
        dest.writeInt(this.postType == null ? -1 : this.postType.ordinal());
        dest.writeLong(this.createdDate != null ? this.createdDate.getTime() : -1);
        dest.writeInt(this.commentTotal);
        dest.writeInt(this.highFiveTotal);
        dest.writeByte(this.canIHighFive ? (byte) 1 : (byte) 0);
        // Nested objects are written together with their class name and may be null; the Parcel
        // constructor reads them back with each class's loader.
        dest.writeParcelable(author, 0);
        dest.writeParcelable(workoutSummary, 0);
        dest.writeParcelable(imageAndLink, 0);
        // writeTypedList writes a marker for a null list, which createTypedArrayList turns back
        // into null.
        dest.writeTypedList(comments);
        dest.writeTypedList(highFives);
    }

    public static final Creator<Post> CREATOR = new Creator<Post>() {
        @Override
        public Post createFromParcel(Parcel source) {
            return new Post(source);
        }

        @Override
        public Post[] newArray(int size) {
            return new Post[size];
        }
    };
}
