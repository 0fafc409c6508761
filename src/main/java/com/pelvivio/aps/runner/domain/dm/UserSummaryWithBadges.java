/*
 * Bundles a user summary with its badge package and an id so the pair can move between Android
 * components as a Parcelable. The no-argument constructor yields a placeholder with zero followers
 * and following, user type "DEFAULT", no badges and badgesLoaded false. The three-argument
 * constructor marks badges as loaded. writeToParcel and the Parcel constructor must keep the same
 * field order for a round trip to restore the object.
 */
package com.pelvivio.aps.runner.domain.dm;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelvivio.runner.dataset.badge.BadgePackage;
import com.pelvivio.runner.pojo.UserSummary;

public class UserSummaryWithBadges implements Parcelable {
    private UserSummary userSummary;
    private BadgePackage badgePackage;
    private long summaryId = 0;
    private boolean badgesLoaded = false;

    public UserSummaryWithBadges() {
        badgePackage = null;
        userSummary = new UserSummary();
        userSummary.setTotalFollowers(0);
        userSummary.setTotalFollowing(0);
        userSummary.setUserType("DEFAULT");
        badgesLoaded = false;
    }

    /**
     * badgesLoaded becomes true here even when badgePackage is null, so callers tell a placeholder
     * from a loaded result by this flag rather than by a null check.
     */
    public UserSummaryWithBadges(long summaryId, UserSummary userSummary, BadgePackage badgePackage) {
        this.userSummary = userSummary;
        this.badgePackage = badgePackage;
        this.summaryId = summaryId;
        badgesLoaded = true;
    }

    public BadgePackage getBadgePackage() {
        return badgePackage;
    }

    public long getSummaryId() {
        return summaryId;
    }

    public UserSummary getUserSummary() {
        return userSummary;
    }

    public boolean isBadgesLoaded() {
        return badgesLoaded;
    }

    //---------------------------------------------------------------------------------------------------
    // Parcelable
    //---------------------------------------------------------------------------------------------------

    protected UserSummaryWithBadges(Parcel in) {
        // Reads must mirror writeToParcel exactly: summary, badges, id, then flag. Reordering
        // either side shifts every later field.
        userSummary = (UserSummary) in.readSerializable();
        badgePackage = in.readParcelable(BadgePackage.class.getClassLoader());
        summaryId = in.readLong();
        badgesLoaded = in.readByte() != 0;
    }

    public static final Creator<UserSummaryWithBadges> CREATOR = new Creator<UserSummaryWithBadges>() {
        @Override
        public UserSummaryWithBadges createFromParcel(Parcel in) {
            return new UserSummaryWithBadges(in);
        }

        @Override
        public UserSummaryWithBadges[] newArray(int size) {
            return new UserSummaryWithBadges[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(userSummary);
        dest.writeParcelable(badgePackage, flags);
        dest.writeLong(summaryId);
        dest.writeByte((byte) (badgesLoaded ? 1 : 0));
    }
}
