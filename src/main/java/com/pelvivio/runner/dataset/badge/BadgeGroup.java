/*
 * Collects badges under a group id and name. Builders add badges through addBadge, which drops
 * nulls, so the nullable results of threshold checks can be passed straight in. sortBadges orders
 * the list in place by ascending order, getTopBadge returns the badge with the highest order from
 * a sorted copy, and the group travels as a Parcelable.
 */
package com.pelvivio.runner.dataset.badge;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BadgeGroup implements Parcelable {
    /**
     * A raw list that addBadge and Badge.CREATOR fill with Badge objects.
     */
    List badges;
    private String groupId;
    private String groupName;


    BadgeGroup() {
        badges = new ArrayList();
    }

    protected BadgeGroup(Parcel in){
        badges = in.createTypedArrayList(Badge.CREATOR);
        groupId = in.readString();
        groupName = in.readString();
    }

    void addBadge(Badge badge) {
        if (badge != null) {
            this.badges.add(badge);
        }
    }

    void sortBadges() {
        // Unboxes order, so any badge with a null order throws NullPointerException.
        Collections.sort(badges, (Comparator<Badge>) (o1, o2) -> o1.order.compareTo(o2.order));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public List<Badge> getBadges() {
        return badges;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    /**
     * Subtracting each order from the list size reverses the comparison. A size of 3 with orders
     * 1, 2 and 5 gives keys 2, 1 and -2, so order 5 comes first. An empty list throws
     * IndexOutOfBoundsException at get(0).
     */
    Badge getTopBadge() {
        if (badges != null) {
            List<Badge> sortedList = new ArrayList(badges);
            Collections.sort(sortedList, (o1, o2) -> {
                Integer listSize = sortedList.size();
                return Integer.valueOf(listSize - o1.order).compareTo(Integer.valueOf(listSize - o2.order));
            });

            return sortedList.get(0);
        }
        return null;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    @Override
    public String toString() {
        return "BadgeGroup{" +
                "badges=" + badges +
                ", groupId='" + groupId + '\'' +
                ", groupName='" + groupName + '\'' +
                '}';
    }

    @Override
    public void writeToParcel (Parcel dest, int flags){
        dest.writeTypedList(badges);
        dest.writeString(groupId);
        dest.writeString(groupName);
    }

    public static final Creator<BadgeGroup> CREATOR = new Creator<BadgeGroup>() {
        @Override
        public BadgeGroup createFromParcel(Parcel in) {
            return new BadgeGroup(in);
        }

        @Override
        public BadgeGroup[] newArray(int size) {
            return new BadgeGroup[size];
        }
    };
}
