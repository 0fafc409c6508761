/*
 * Models a user profile that Jackson can bind from JSON, with an opt-in undo mechanism on top.
 * After undoable() takes a snapshot copy, callers edit the fields, then either call apply() to
 * make the current values the new snapshot or undo() to copy the snapshot back over the fields;
 * without undoable() both calls do nothing. Identity for equals and hashCode is the userId alone,
 * so edits to names or sharing do not change where a user lands in hash-based collections.
 */
package com.pelvivio.runner.pojo;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Unknown JSON properties are skipped instead of failing deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MobileUser implements Serializable {

    private static final String TAG = MobileUser.class.getSimpleName();

    public enum ShareStatus {
        NO,
        YES,
        REQUESTED
    }

    /**
     * Used to mark a user as a global vs a default user.
     */
    public enum UserType {
        DEFAULT,
        GLOBAL,
        UNKNOWN;

        /**
         * Matches a name to a constant exactly and case-sensitively; null, or any name valueOf
         * rejects such as "global", falls back to DEFAULT rather than UNKNOWN, so UNKNOWN comes
         * back only for the exact name UNKNOWN.
         */
        public static UserType valueForName(String name) {
            if (name != null) {
                try {
                    return UserType.valueOf(name);
                } catch (IllegalArgumentException e) {
                    MobileUser.getTag();
                }
            }
            return DEFAULT;
        }
    }

    private String displayName;
    private String firstName;
    private String lastName;
    private String pictureUrl;
    /**
     * Bound to the JSON key "public", which cannot be a Java field name; it stays true when the
     * key is absent or the no-argument constructor is used.
     */
    @JsonProperty("public")
    private boolean access = true;
    private Long userId;
    private ShareStatus userSharing;
    private ShareStatus friendSharing;
    private UserType userType;

    /**
     * Excluded from JSON, so a deserialized user is not undoable until undoable() is called.
     */
    @JsonIgnore
    private UndoSnapshot undoModel;

    /**
     * Construct a MobileUser with the given {@code userId}.
     * The {@code userSharing} and {@code friendSharing} fields will be set to
     * {@link com.pelvivio.runner.pojo.MobileUser.ShareStatus#NO} and  the {@code userType} will
     * be set to {@link com.pelvivio.runner.pojo.MobileUser.UserType#DEFAULT}
     */
    public MobileUser(long userId) {
        this.userId = Long.valueOf(userId);
        this.userSharing = ShareStatus.NO;
        this.friendSharing = ShareStatus.NO;
        this.userType = UserType.DEFAULT;
    }

    public MobileUser() {}

    public void apply() {
        if (undoModel != null) {
            undoModel.capture(this);
        }
    }

    @Override
    public MobileUser clone() {
        // Copies every field except undoModel, so the clone is a separate, non-undoable user;
        // sharing the String, Long and enum values is enough because those types are immutable.
        MobileUser clone = new MobileUser();
        clone.setFriendSharing(getFriendSharing());
        clone.setUserSharing(getUserSharing());
        clone.setAccess(access);
        clone.setDisplayName(getDisplayName());
        clone.setFirstName(getFirstName());
        clone.setLastName(getLastName());
        clone.setPictureUrl(getPictureUrl());
        clone.setUserId(getUserId());
        clone.setUserType(getUserType());
        return clone;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MobileUser)) return false;
        MobileUser that = (MobileUser) o;
        // Only userId counts, so two users with the same id but different names are equal, and two
        // users with null ids, as the no-argument constructor leaves them, are equal too.
        return userId != null ? userId.equals(that.userId) : that.userId == null;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getFirstName() {
        return firstName;
    }

    public ShareStatus getFriendSharing() {
        return friendSharing;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public Long getUserId() {
        return userId;
    }

    public ShareStatus getUserSharing() {
        return userSharing;
    }
    public UserType getUserType() {
        return userType;
    }

    @Override
    public int hashCode() {
        return userId != null ? userId.hashCode() : 0;
    }

    public boolean isAccess() {
        return access;
    }

    public void setAccess(boolean access) {
        this.access = access;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public MobileUser setFriendSharing(ShareStatus friendSharing) {
        this.friendSharing = friendSharing;
        return this;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public MobileUser setUserSharing(ShareStatus userSharing) {
        this.userSharing = userSharing;
        return this;
    }

    public MobileUser setUserType(UserType userType) {
        this.userType = userType;
        return this;
    }

    public void undo() {
        if (undoModel != null) {
            undoModel.restore(this);
        }
    }

    /**
     * Turn on undoable behavior.
     *
     * @return this instance as a convenience for building
     */
    public MobileUser undoable() {
        // A second call keeps the existing snapshot rather than taking a new one, so apply() is
        // the way to move the restore point forward.
        if (undoModel == null) {
            undoModel = new MobileUser.UndoSnapshot(this);
        }
        return this;
    }

    static boolean readAccess(MobileUser user) {
        return user.access;
    }

    static String getTag() {
        return TAG;
    }

    /**
     * Holds a private clone of the user as the restore point; capture and restore copy the same
     * nine fields in opposite directions, so a field added to MobileUser must be added to clone,
     * capture and restore or undo will silently leave it alone.
     */
    static class UndoSnapshot {

        private final MobileUser snapshot;

        UndoSnapshot(MobileUser original) {
            snapshot = original.clone();
        }

        void capture(final MobileUser user) {
            snapshot.setUserSharing(user.getUserSharing());
            snapshot.setFriendSharing(user.getFriendSharing());
            snapshot.setAccess(MobileUser.readAccess(user));
            snapshot.setDisplayName(user.getDisplayName());
            snapshot.setFirstName(user.getFirstName());
            snapshot.setLastName(user.getLastName());
            snapshot.setPictureUrl(user.getPictureUrl());
            snapshot.setUserId(user.getUserId());
            snapshot.setUserType(user.getUserType());
        }

        void restore(final MobileUser user) {
            user.setUserSharing(snapshot.getUserSharing());
            user.setFriendSharing(snapshot.getFriendSharing());
            user.setAccess(MobileUser.readAccess(snapshot));
            user.setDisplayName(snapshot.getDisplayName());
            user.setFirstName(snapshot.getFirstName());
            user.setLastName(snapshot.getLastName());
            user.setPictureUrl(snapshot.getPictureUrl());
            user.setUserId(snapshot.getUserId());
            user.setUserType(snapshot.getUserType());
        }
    }
}
