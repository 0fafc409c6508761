/*
 * Turns a flat list of badges into groups keyed by group name, counts badges with a positive count
 * as earned, and keeps the caller's total. format then orders the groups by a fixed category list
 * and each group's badges by order. The package, its groups and their badges are written to and
 * read from a Parcel in the same order.
 */
package com.pelvivio.runner.dataset.badge;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelvivio.runner.dataset.badge.res.BasicPojo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BadgePackage implements Parcelable, BasicPojo {
    /**
     * Null after the public constructor until install or the Parcel constructor sets it;
     * getBadgesInGroups throws on a null list.
     */
    private ArrayList<BadgeGroup> badgeGroups;
    private int totalCount;
    private int earnedCount;

    public BadgePackage() {
    }

    protected BadgePackage(Parcel in) {
        badgeGroups = in.createTypedArrayList(BadgeGroup.CREATOR);
        totalCount = in.readInt();
        earnedCount = in.readInt();
    }

    /**
     * Example: badge A in "Effort" with count 2, B in "Effort" with count 0 and C in "Distance"
     * with count 1 give earnedCount 2 and two groups, sorted Distance then Effort. A null or empty
     * list gives no groups and skips sorting.
     */
    static BadgePackage install(int total, List<Badge> badges) {
        BadgePackage badgePackage = new BadgePackage();
        Map<String, BadgeGroup> groupsMap = new HashMap<>();

        badgePackage.earnedCount = 0;
        badgePackage.totalCount = total;
        if (badges == null || badges.isEmpty()) {
            badgePackage.badgeGroups = new ArrayList<>();
        } else {
            for (Badge b : badges) {
                if (b.getCount() > 0) {
                    ++badgePackage.earnedCount;
                }

                String groupName = b.getGroup();  // get mapping key
                BadgeGroup group = groupsMap.get(groupName);  // get mapping group
                if (group == null) {  // if mapping group not exist, then create
                    group = new BadgeGroup();
                    group.setGroupName(groupName);
                    // The group id comes from the first badge seen in that group; later badges
                    // with another type do not change it.
                    group.setGroupId(b.getType());
                    groupsMap.put(groupName, group);  // put to map
                }
                group.addBadge(b);  // add badge to group
            }
            // HashMap order is arbitrary, which is why format sorts the groups next.
            badgePackage.badgeGroups = new ArrayList<>(groupsMap.values());
            badgePackage.format();
        }

        return badgePackage;
    }

    private void format() {
        if (badgeGroups != null && !badgeGroups.isEmpty()) {
            Collections.sort(badgeGroups, new BadgeGroupComparator());
            for (BadgeGroup g : badgeGroups) {
                g.sortBadges();
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public List<BadgeGroup> getBadgeGroups() {
        return badgeGroups;
    }

    public List<Badge> getBadgesInGroups() {
        List<Badge> total = new ArrayList<>();
        // Badges are added in group order, so after install they follow category order and then
        // badge order.
        for (BadgeGroup group : badgeGroups) {
            total.addAll(group.getBadges());
        }
        return total;
    }

    public int getEarnedCount() {
        return earnedCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(badgeGroups);
        dest.writeInt(totalCount);
        dest.writeInt(earnedCount);
    }

    public static final Creator<BadgePackage> CREATOR = new Creator<BadgePackage>() {
        @Override
        public BadgePackage createFromParcel(Parcel in) {
            return new BadgePackage(in);
        }

        @Override
        public BadgePackage[] newArray(int size) {
            return new BadgePackage[size];
        }
    };

    /******************************** internal ********************************/

    private static class BadgeGroupComparator implements Comparator<BadgeGroup> {
        /**
         * A group name not in this array gets index -1 and sorts ahead of "Distance"; names are
         * compared case-sensitively.
         */
        private final static String[] CATEGORY_ORDER = {"Distance", "Frequency", "Effort", "Community", "Event"};
        private final List categoryList = Arrays.asList(CATEGORY_ORDER);

        public int compareGroups(BadgeGroup group1, BadgeGroup group2) {
            return Integer.valueOf(categoryList.indexOf(group1.getGroupName())).compareTo(categoryList.indexOf(group2.getGroupName()));
        }

        @Override
        public int compare(BadgeGroup o1, BadgeGroup o2) {
            return compareGroups(o1, o2);
        }
    }

}
