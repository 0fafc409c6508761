/*
 * Roots the frequency badges and maps stored or server records into weekly and annual badges. The
 * earn methods delegate to AnnualBadge and WeeklyBadge. Both mappers branch on id: the weekly id
 * yields a per-week child badge carrying the record's year and week. One fixed annual id yields an
 * AnnualBadge, and any other id yields null. The shared factory builds the weekly parent, the
 * per-week child and the annual badge.
 */
package com.pelvivio.runner.dataset.badge;

import com.pelvivio.runner.dataset.badge.res.BadgeResource;
import com.pelvivio.runner.pojo.ServerBadge;

import java.io.Serializable;

import database.RealmBadge;

public class FrequencyBadge extends Badge implements Serializable {
    /**
     * WeeklyBadge and WeeklyDetailsBadge inherit these as their group id and name.
     */
    static String TYPE_ID = "badge-frequency";
    static String GROUP_NAME = "Frequency";
    public static final String BADGE_TYPE_SERVER_DEFINITION = "badge-weekly";

    public FrequencyBadge(BadgeResource badgeResource) {
        super(badgeResource);
    }

    public static BadgeGroup earnNewYearBadge(AnnualBadge.YearSource annualSpecification) {
        return AnnualBadge.earnBadges(annualSpecification);
    }

    public static BadgeGroup earnWeeklyBadge(WeeklyBadge.WeeklySpecification weeklySpecification) {
        return WeeklyBadge.earnBadges(weeklySpecification);
    }

    static class FrequencyRealmMapper extends FrequencyBadgeFactory implements BadgeConverter.RealmBadgeConverter {
        FrequencyRealmMapper() {
        }

        /**
         * Builds a bare weekly parent with an empty child list, ignoring any year or week; a
         * non-weekly id gives null.
         */
        private FrequencyBadge findWeeklyById(String id) {
            FrequencyBadge frequencyBadge = null;
            if (WeeklyBadge.BADGE_ID_WEEKLY.equalsIgnoreCase(id)) {
                frequencyBadge = FrequencyBadgeFactory.createWeeklyBadge();
            }

            return frequencyBadge;
        }

        @Override
        public FrequencyBadge toRealm(Badge badge) {
            // Only the badge's id is read, so a weekly badge comes back as a new parent without
            // its children.
            return findWeeklyById(badge.getId());
        }

        @Override
        public FrequencyBadge createBadge(RealmBadge dbRealmObject) {
            String badgeId = dbRealmObject.getId();

            FrequencyBadge frequencyBadge = null;
            if (WeeklyBadge.BADGE_ID_WEEKLY.equalsIgnoreCase(badgeId)) {
                // WeeklyBadge.BADGE_ID_WEEKLY and WeeklyDetailsBadge.BADGE_ID hold the same text,
                // so a stored weekly row maps to a per-week child rather than to the parent.
                frequencyBadge = FrequencyBadgeFactory.createWeeklyDetailsBadge(dbRealmObject.getYear(), dbRealmObject.getWeekOfYear());
            } else if ("badge-new-year-2018".equalsIgnoreCase(badgeId)) {
                frequencyBadge = FrequencyBadgeFactory.createAnnualBadge(badgeId);
            }

            return frequencyBadge;
        }

        @Override
        public FrequencyBadge updateBadge(RealmBadge realmObject) {
            // Like toRealm, this returns a new parent for the weekly id and null otherwise.
            return findWeeklyById(realmObject.getId());
        }
    }

    static class FrequencyServerMapper extends FrequencyBadgeFactory implements ServerBadgeConverter.ServerBadgeFactory {
        FrequencyServerMapper() {
        }

        @Override
        public FrequencyBadge create(ServerBadge serverBadge) {
            String badgeId = serverBadge.getId();

            FrequencyBadge frequencyBadge = null;
            if (WeeklyBadge.BADGE_ID_WEEKLY.equalsIgnoreCase(badgeId)) {
                // Server weekly badges likewise become per-week children with the server's year
                // and week.
                frequencyBadge = FrequencyBadgeFactory.createWeeklyDetailsBadge(serverBadge.getYear(), serverBadge.getWeekOfYear());
            } else if ("badge-new-year-2018".equalsIgnoreCase(badgeId)) {
                frequencyBadge = FrequencyBadgeFactory.createAnnualBadge(badgeId);
            }

            return frequencyBadge;
        }
    }

    static abstract class FrequencyBadgeFactory {
        /**
         * Re-checks the id, so a direct call with any other id returns null.
         */
        static AnnualBadge createAnnualBadge(String badgeId) {

            AnnualBadge frequencyBadge = null;
            if ("badge-new-year-2018".equalsIgnoreCase(badgeId)) {
                BadgeResource badgeResource = Badge.findByBadgeId("badge-new-year-2018");
                frequencyBadge = new AnnualBadge(badgeResource);
            }
            return frequencyBadge;
        }

        static WeeklyBadge createWeeklyBadge() {
            BadgeResource badgeResource = Badge.findByBadgeId(WeeklyBadge.BADGE_ID_WEEKLY);
            return new WeeklyBadge(badgeResource);
        }

        /**
         * The child's resource lookup stays in WeeklyDetailsBadge.
         */
        static WeeklyDetailsBadge createWeeklyDetailsBadge(int year, int weekOfYear) {
            return WeeklyDetailsBadge.newWeeklyDetailsBadge(year, weekOfYear);
        }
    }
}
