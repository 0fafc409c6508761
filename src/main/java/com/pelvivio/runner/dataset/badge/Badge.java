/*
 * Holds one user's state for a badge on top of the display fields copied from a BadgeResource:
 * whether it is shown, child count, annual count, earn date, owner, children and sort order.
 * realmObject and serverObject turn it into storage and server records, and mergeServerBadge takes
 * annualCount back from a server record. writeToParcel and the Parcel constructor must keep the
 * same field order. Subclass factories use findByBadgeId to fetch resources from the BadgeManager
 * singleton, and they use setShowFlag to mark only the highest badge in a descending chain.
 */
package com.pelvivio.runner.dataset.badge;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelvivio.runner.dataset.badge.res.BadgeResource;
import com.pelvivio.runner.pojo.ServerBadge;
import database.RealmBadge;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;

public class Badge extends BadgeResource implements Serializable, Parcelable {
    /**
     * The prefix uses a typographic apostrophe, so getUserBadgeMessage returns a message written
     * with a straight apostrophe unchanged.
     */
    private static final String MESSAGE_OWNER_PREFIX = "You’ve now";
    boolean show;
    int count;
    int annualCount;
    Date earnDate;
    String userId;
    List<Badge> children;
    boolean isChild;
    boolean isDownloaded;
    Integer order;

    /**
     * Only the display fields, order, type and group come from the resource; show, earnDate,
     * userId and children start unset. A null resource fails at the first getter.
     */
    public Badge(BadgeResource badge) {
        setId(badge.getId());
        setIcon(badge.getIcon());
        setMessage(badge.getMessage());
        setEarnMessage(badge.getEarnMessage());
        setName(badge.getName());
        order = badge.getOrder();
        type = badge.getType();
        group = badge.getGroup();

        count = 0;
        annualCount = 0;
        isChild = false;
        isDownloaded = false;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; isDownloaded is not in the
     * parcel and comes back false.
     */
    protected Badge(Parcel in) {
        super(in);
        show = in.readByte() != 0;
        count = in.readInt();
        long tmpEarnDate = in.readLong();
        earnDate = tmpEarnDate == -1 ? null : new Date(tmpEarnDate);
        userId = in.readString();
        // Children are rebuilt through Badge.CREATOR, so each comes back as a plain Badge whatever
        // its class was when written.
        children = in.createTypedArrayList(Badge.CREATOR);
        annualCount = in.readInt();
        isChild = in.readByte() != 0;
        order = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    static BadgeResource findByBadgeId(String id) {
        return BadgeManager.getInstance().findBadge(id);
    }

    public static final Creator<Badge> CREATOR = new Creator<Badge>() {
        @Override
        public Badge createFromParcel(Parcel in) {
            return new Badge(in);
        }

        @Override
        public Badge[] newArray(int size) {
            return new Badge[size];
        }
    };

    /**
     * Callers chain it as flag = flag && !setShowFlag(flag, badge). With 2500 calories the 8000 to
     * 3000 steps are null and keep the flag true, 2000 is shown and clears it, and 1000 and 500
     * stay hidden.
     */
    static boolean setShowFlag(boolean prevShownFlag, Badge badge) {
        if (badge != null && prevShownFlag) {
            badge.setShow(true);
            return true;
        }

        return false;
    }

    public void addChildBadge(Badge childBadge) {
        if (children == null) {
            children = new ArrayList<>();
        }
        children.add(childBadge);
        // count mirrors the number of children, and BadgePackage.install treats count > 0 as
        // earned.
        count = children.size();
    }

    String buildRealmPrimaryKey(String userId) {
        // The default key is "<userId>-<id>"; AnnualBadge overrides it to add the year.
        return String.format("%s-%s", userId, getId());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Compares only per-user state. id, name and the other fields inherited from BadgeResource
     * play no part, and neither does isDownloaded; hashCode uses the same set of fields.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Badge badge = (Badge) o;

        if (show != badge.show) return false;
        if (count != badge.count) return false;
        if (annualCount != badge.annualCount) return false;
        if (isChild != badge.isChild) return false;
        if (earnDate != null ? !earnDate.equals(badge.earnDate) : badge.earnDate != null)
            return false;
        if (userId != null ? !userId.equals(badge.userId) : badge.userId != null) return false;
        if (children != null ? !children.equals(badge.children) : badge.children != null)
            return false;
        return order != null ? order.equals(badge.order) : badge.order == null;
    }

    public int getAnnualCount() {
        return annualCount;
    }

    public int getCount() {
        return count;
    }

    public Date getEarnDate() {
        return earnDate;
    }

    /**
     * quoteReplacement keeps $ or \ in the name literal; "You’ve now run 50 km" with name "Runner"
     * becomes "Runner has run 50 km".
     */
    public String getUserBadgeMessage(String name) {
        return message.replaceFirst(MESSAGE_OWNER_PREFIX,
                Matcher.quoteReplacement(String.format("%s has", name)));
    }

    public String getUserId() {
        return userId;
    }

    boolean hasChildren() {
        return children != null && !children.isEmpty();
    }

    @Override
    public int hashCode() {
        int result = (show ? 1 : 0);
        result = 31 * result + count;
        result = 31 * result + (earnDate != null ? earnDate.hashCode() : 0);
        result = 31 * result + (userId != null ? userId.hashCode() : 0);
        result = 31 * result + (children != null ? children.hashCode() : 0);
        result = 31 * result + annualCount;
        result = 31 * result + (isChild ? 1 : 0);
        result = 31 * result + (order != null ? order.hashCode() : 0);
        return result;
    }

    public boolean isChild() {
        return isChild;
    }

    public boolean isShow() {
        return show;
    }

    void mergeServerBadge(ServerBadge serverBadge) {
        this.annualCount = serverBadge.getAnnualCount();
    }

    /**
     * Has side effects: it stores userId on this badge and stamps earnDate with the current time
     * if it is unset, so later calls reuse that first date. The key comes from the overridable
     * buildRealmPrimaryKey.
     */
    RealmBadge realmObject(String userId) {
        this.userId = userId;
        RealmBadge realmBadge = new RealmBadge();
        realmBadge.setGroup(group);
        realmBadge.setType(type);
        realmBadge.setId(getId());
        realmBadge.setOrder(order);
        if (earnDate == null) {
            earnDate = new Date();
        }
        realmBadge.setEarnDate(earnDate);
        realmBadge.setPrimaryKey(buildRealmPrimaryKey(userId));
        realmBadge.setUserId(userId);
        return realmBadge;
    }

    ServerBadge serverObject() {
        ServerBadge serverBadge = new ServerBadge();
        serverBadge.setEarnedDate(getEarnDate());
        serverBadge.setGroup(getGroup());
        serverBadge.setId(getId());
        serverBadge.setType(getType());
        // annualCount is sent as null rather than the local value.
        serverBadge.setAnnualCount(null);

        return serverBadge;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    @Override
    public String toString() {
        return "Badge{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", count=" + count +
                ", annualCount=" + annualCount +
                ", type='" + type + '\'' +
                ", group='" + group + '\'' +
                ", userId='" + userId + '\'' +
                ", children='" + children + '\'' +
                ", earnDate=" + earnDate +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByte(show ? (byte) 1 : (byte) 0);
        dest.writeInt(count);
        // -1 stands for a null date, matched by the check in the Parcel constructor.
        dest.writeLong(earnDate != null ? earnDate.getTime() : -1);
        dest.writeString(userId);
        dest.writeTypedList(children);
        dest.writeInt(annualCount);
        dest.writeByte(isChild ? (byte) 1 : (byte) 0);
        // writeValue allows a null order, which readValue in the constructor reads back.
        dest.writeValue(order);
    }
}
