/*
 * Builds the weekly frequency badge: one parent badge whose children are per-week badges, one for
 * each week holding at least three workouts. earnBadges asks WeeklySpecification.getWeeklyKeys for
 * the qualifying weeks, creates the parent through FrequencyBadgeFactory, adds a
 * WeeklyDetailsBadge per week, and sets the parent's count and show flag. WeeklyKey gives each
 * week value equality so that workouts can be tallied per week in a map.
 */
package com.pelvivio.runner.dataset.badge;

import com.pelvivio.runner.dataset.badge.res.BadgeResource;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WeeklyBadge extends FrequencyBadge implements Serializable {
    static final String BADGE_ID_WEEKLY = "badge-frequency-weekly-3-workouts";


    /**
     * Creates the per-week child and routes it through the override below, so count stays in step
     * with children.
     */
    void addChildBadge(int year, int weekOfYear) {
        WeeklyDetailsBadge detailsBadge = WeeklyDetailsBadge.newWeeklyDetailsBadge(year, weekOfYear);
        addChildBadge(detailsBadge);
    }

    @Override
    public void addChildBadge(Badge childBadge) {
        // Relies on the constructor having created children; after each add, count equals the
        // number of children.
        children.add(childBadge);
        count = children.size();
    }

    public static abstract class WeeklySpecification {
        private static final int WORKOUTS_PER_WEEK = 3;

        /**
         * The dates of the user's completed workouts.
         */
        protected abstract List<Date> workoutDates();

        /**
         * The weeks (week-year and week of year) holding at least 3 workouts, in the order their
         * first workout comes.
         */
        static List<WeeklyKey> getWeeklyKeys(WeeklySpecification weeklySpecification) {
            // Returns null when there is no specification or no date list, and an empty list when
            // no week reaches three workouts. workoutDates() is called twice, so it has to return
            // the same dates each time.
            if (weeklySpecification == null || weeklySpecification.workoutDates() == null) {
                return null;
            }
            // LinkedHashMap keeps weeks in the order they are first seen, which fixes the order of
            // the children.
            Map<WeeklyKey, Integer> counts = new LinkedHashMap<>();
            // Calendar.getInstance uses the default time zone and locale, and these decide which
            // week a date falls in.
            Calendar calendar = Calendar.getInstance();
            for (Date date : weeklySpecification.workoutDates()) {
                calendar.setTime(date);
                // getWeekYear rather than YEAR keeps the pair consistent at year ends, where a
                // late-December date can belong to week 1 of the next week-year.
                WeeklyKey key = new WeeklyKey(calendar.getWeekYear(), calendar.get(Calendar.WEEK_OF_YEAR));
                Integer count = counts.get(key);
                counts.put(key, count == null ? 1 : count + 1);
            }
            List<WeeklyKey> keys = new ArrayList<>();
            for (Map.Entry<WeeklyKey, Integer> entry : counts.entrySet()) {
                // Example: three workouts in one week and one in the next give counts 3 and 1, so
                // only the first week is returned.
                if (entry.getValue() >= WORKOUTS_PER_WEEK) {
                    keys.add(entry.getKey());
                }
            }
            return keys;
        }
    }

    /**
     * Value key for one week. equals and hashCode compare both fields, so two dates in the same
     * week land on the same map entry.
     */
    private static class WeeklyKey implements Serializable {
        private int year;
        private int weekOfYear;

        public WeeklyKey(int year, int weekOfYear) {
            this.year = year;
            this.weekOfYear = weekOfYear;
        }

        static int getWeekOfYear(WeeklyKey weeklyKey) {
            return weeklyKey.weekOfYear;
        }

        static int getYear(WeeklyKey weeklyKey) {
            return weeklyKey.year;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            WeeklyKey weeklyKey = (WeeklyKey) o;

            if (year != weeklyKey.year) return false;
            return weekOfYear == weeklyKey.weekOfYear;

        }

        @Override
        public int hashCode() {
            int result = year;
            result = 31 * result + weekOfYear;
            return result;
        }
    }

    public WeeklyBadge(BadgeResource badgeResource) {
        super(badgeResource);
        // The list must exist before any addChildBadge call.
        children = new ArrayList<>();
    }

    static BadgeGroup earnBadges(WeeklyBadge.WeeklySpecification weeklySpecification) {

        BadgeGroup badgeGroup = new BadgeGroup();
        badgeGroup.setGroupId(TYPE_ID);
        badgeGroup.setGroupName(GROUP_NAME);

        List<WeeklyKey> weeklyKeys = WeeklySpecification.getWeeklyKeys(weeklySpecification);
        // With no qualifying weeks the group is returned holding no badge at all, unlike the
        // threshold groups, which receive nulls.
        if (weeklyKeys != null && !weeklyKeys.isEmpty()) {
            // create weekly badge with all details.
            WeeklyBadge weeklyBadge = newWeeklyBadge();
            for (WeeklyKey weeklyKey : weeklyKeys) {
                weeklyBadge.addChildBadge(WeeklyKey.getYear(weeklyKey), WeeklyKey.getWeekOfYear(weeklyKey));
            }
            // Equals the count addChildBadge already set, since each key adds exactly one child.
            weeklyBadge.count = weeklyKeys.size();
            // The parent is always flagged to show when it is earned.
            weeklyBadge.show = true;

            badgeGroup.addBadge(weeklyBadge);
        }
        return badgeGroup;
    }

    private static WeeklyBadge newWeeklyBadge() {
        return FrequencyBadgeFactory.createWeeklyBadge();
    }
}
