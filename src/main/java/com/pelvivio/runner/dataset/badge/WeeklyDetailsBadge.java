/*
 * Represents one week, given by year and week of year, earned under the weekly parent badge. It
 * shares the parent's id and resource and marks itself as a child. Its overrides carry the year
 * and week into stored records, server objects, the stored primary key and toString.
 */
package com.pelvivio.runner.dataset.badge;

import com.pelvivio.runner.dataset.badge.res.BadgeResource;
import com.pelvivio.runner.pojo.ServerBadge;

import java.io.Serializable;
import java.util.Locale;

import database.RealmBadge;

/**
 * Child weekly badge
 *
 * @see WeeklyBadge
 */

public class WeeklyDetailsBadge extends FrequencyBadge implements Serializable {
    /**
     * Same text as WeeklyBadge.BADGE_ID_WEEKLY, so children and parent look up the same resource.
     */
    public static final String BADGE_ID = "badge-frequency-weekly-3-workouts";
    public static final String GROUP_ID = "badge-frequency";

    private int year;
    private int weekOfYear;

    WeeklyDetailsBadge(int year, int weekOfYear, BadgeResource badgeResource) {
        super(badgeResource);
        this.year = year;
        this.weekOfYear = weekOfYear;
        // Set in the constructor, so every instance reports itself as a child.
        isChild = true;

    }

    static WeeklyDetailsBadge newWeeklyDetailsBadge(int year, int weekOfYear) {
        BadgeResource badgeResource = Badge.findByBadgeId(BADGE_ID);
        return new WeeklyDetailsBadge(year, weekOfYear, badgeResource);
    }

    @Override
    String buildRealmPrimaryKey(String userId) {
        // Locale.US keeps the numbers in ASCII digits whatever the device locale. Appending year
        // and week gives each week its own stored row; %d adds no padding, so week 5 ends the key
        // in -5.
        return String.format(Locale.US, "%s-%s-%d-%d", userId, getId(), year, weekOfYear);
    }

    @Override
    void mergeServerBadge(ServerBadge serverBadge) {
        super.mergeServerBadge(serverBadge);

        // Runs after the base merge, so the server's year and week replace the local ones.
        weekOfYear = serverBadge.getWeekOfYear();
        year = serverBadge.getYear();
    }

    @Override
    RealmBadge realmObject(String userId) {
        // Adds the week fields on top of what the base conversion fills in; serverObject below
        // does the same for the server form.
        RealmBadge badge = super.realmObject(userId);
        badge.setYear(year);
        badge.setWeekOfYear(weekOfYear);
        return badge;
    }

    @Override
    ServerBadge serverObject() {
        ServerBadge serverBadge = super.serverObject();

        serverBadge.setWeekOfYear(weekOfYear);
        serverBadge.setYear(year);

        return serverBadge;
    }

    @Override
    public String toString() {
        return "WeeklyDetailsBadge{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", message='" + message + '\'' +
                ", icon='" + icon + '\'' +
                ", count=" + count +
                ", year=" + year +
                ", weekOfYear=" + weekOfYear +
                ", annualCount=" + annualCount +
                ", type='" + type + '\'' +
                ", group='" + group + '\'' +
                ", userId='" + userId + '\'' +
                ", children='" + children + '\'' +
                ", earnDate=" + earnDate +
                '}';
    }
}
