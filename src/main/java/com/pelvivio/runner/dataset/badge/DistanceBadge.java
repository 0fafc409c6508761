/*
 * Turns a total mileage into the distance badge group, and rebuilds single distance badges from
 * stored or server ids. earnDistanceBadges tests five thresholds from 26 miles down to 3. Each
 * test goes through an earn helper that returns a badge from the private factory or null, and only
 * one earned badge is marked for display. The two nested mappers inherit createBadgeForId from
 * that factory, so stored records and server payloads resolve to the same badge objects by id.
 */
package com.pelvivio.runner.dataset.badge;

import com.pelvivio.runner.dataset.badge.res.BadgeResource;
import com.pelvivio.runner.pojo.ServerBadge;

import java.io.Serializable;

import database.RealmBadge;

public class DistanceBadge extends Badge implements Serializable {
    /**
     * Each id serves both as the lookup key for its badge resource and as the match key for mapped
     * records, where it is compared ignoring case.
     */
    private static final String BADGE_ID_DISTANCE_10_MILES = "badge-distance-10-miles";
    private static final String BADGE_ID_DISTANCE_13_DOT_1_MILES = "badge-distance-13.1-miles";
    private static final String BADGE_ID_DISTANCE_26_MILES = "badge-distance-26-miles";
    private static final String BADGE_ID_DISTANCE_3_MILES = "badge-distance-3-miles";
    private static final String BADGE_ID_DISTANCE_5_DOT_5_MILES = "badge-distance-5.5-miles";
    private static final double FIVE_DOT_FIVE_MILES = 5.5;
    static final String GROUP_NAME = "Distance";
    private static final double TEN_MILES = 10;
    private static final double THIRTEEN_DOT_ONE_MILES = 13.1;
    private static final double THREE_MILES = 3;
    private static final double TWENTY_SIX_MILES = 26;
    static final String TYPE_ID = "badge-distance";
    /**
     * Holds the badge's threshold in miles, such as 13.1 for the 13.1-mile badge, not the user's
     * actual mileage.
     */
    private final double distanceGoal;

    public DistanceBadge(double mileageCount, BadgeResource badgeResource) {
        super(badgeResource);
        distanceGoal = mileageCount;
    }

    /**
     * Returns a group of five entries, one per threshold, highest first. Each entry is null when
     * mileageCount is below its threshold. Example: 12.0 miles gives null, null, then the 10, 5.5
     * and 3 mile badges; 2.0 miles gives five nulls.
     */
    static BadgeGroup earnDistanceBadges(double mileageCount) {
        BadgeGroup badgeGroup = new BadgeGroup();
        badgeGroup.setGroupId(TYPE_ID);
        badgeGroup.setGroupName(GROUP_NAME);

        // only the highest earned badge is flagged to be shown
        boolean hasRecent = false;
        // The result of each setShowFlag call is OR-ed into hasRecent, so once a call returns true
        // every later call receives false. Checking from the highest threshold down is what makes
        // the highest earned badge the flagged one.
        DistanceBadge distanceBadge = earnTwentySixMilesBadge(mileageCount);
        hasRecent |= Badge.setShowFlag(!hasRecent, distanceBadge);

        badgeGroup.addBadge(distanceBadge);

        distanceBadge = earnThirteenDotOneMilesBadge(mileageCount);
        hasRecent |= Badge.setShowFlag(!hasRecent, distanceBadge);

        badgeGroup.addBadge(distanceBadge);

        distanceBadge = earnTenMilesBadge(mileageCount);
        hasRecent |= Badge.setShowFlag(!hasRecent, distanceBadge);

        badgeGroup.addBadge(distanceBadge);

        distanceBadge = earnFiveDotFiveMilesBadge(mileageCount);
        hasRecent |= Badge.setShowFlag(!hasRecent, distanceBadge);

        badgeGroup.addBadge(distanceBadge);

        distanceBadge = earnThreeMilesBadge(mileageCount);
        // No OR here because hasRecent is not read again after the last threshold.
        Badge.setShowFlag(!hasRecent, distanceBadge);

        badgeGroup.addBadge(distanceBadge);

        return badgeGroup;
    }

    /**
     * Each earn helper compares inclusively, so exactly 5.5 miles earns this badge; below the
     * threshold it returns null.
     */
    private static DistanceBadge earnFiveDotFiveMilesBadge(double mileageCount) {
        DistanceBadge distanceBadge = null;
        if (mileageCount >= FIVE_DOT_FIVE_MILES) {
            distanceBadge = DistanceBadgeFactory.createFiveDotFiveMilesBadge();
        }

        return distanceBadge;
    }

    private static DistanceBadge earnTenMilesBadge(double mileageCount) {
        DistanceBadge distanceBadge = null;
        if (mileageCount >= TEN_MILES) {
            distanceBadge = DistanceBadgeFactory.createTenMilesBadge();
        }

        return distanceBadge;
    }

    private static DistanceBadge earnThirteenDotOneMilesBadge(double mileageCount) {
        DistanceBadge distanceBadge = null;
        if (mileageCount >= THIRTEEN_DOT_ONE_MILES) {
            distanceBadge = DistanceBadgeFactory.createThirteenDotOneMilesBadge();
        }

        return distanceBadge;
    }

    private static DistanceBadge earnThreeMilesBadge(double mileageCount) {
        DistanceBadge distanceBadge = null;
        if (mileageCount >= THREE_MILES) {
            distanceBadge = DistanceBadgeFactory.createThreeMilesBadge();
        }

        return distanceBadge;
    }

    private static DistanceBadge earnTwentySixMilesBadge(double mileageCount) {
        DistanceBadge distanceBadge = null;
        if (mileageCount >= TWENTY_SIX_MILES) {
            distanceBadge = DistanceBadgeFactory.createTwentySixMilesBadge();
        }

        return distanceBadge;
    }

    public double getDistanceGoal() {
        return this.distanceGoal;
    }

    /**
     * Wrapper mapper for Realm objects.
     */
    static class DistanceRealmMapper extends DistanceBadgeFactory implements BadgeConverter.RealmBadgeConverter {
        DistanceRealmMapper() {
        }

        @Override
        public DistanceBadge toRealm(Badge badge) {
            return null;
        }

        @Override
        public DistanceBadge createBadge(RealmBadge dbRealmObject) {
            // Only the stored id is used; an id not among the five gives null.
            return createBadgeForId(dbRealmObject.getId());
        }

        @Override
        public DistanceBadge updateBadge(RealmBadge realmObject) {
            return null;
        }
    }

    /**
     * Wrapper mapper for server objects.
     *
     * @see com.pelvivio.runner.pojo.ServerBadge
     */
    static class DistanceServerMapper extends DistanceBadgeFactory implements ServerBadgeConverter.ServerBadgeFactory {
        DistanceServerMapper() {
        }

        @Override
        public DistanceBadge create(ServerBadge serverBadge) {
            // Resolves from the server id alone, with the same null result for unknown ids.
            return createBadgeForId(serverBadge.getId());
        }
    }

    /**
     * Factory class that helps with creating the DistanceBadge objects
     */
    private static abstract class DistanceBadgeFactory {
        /**
         * Each create method looks up the resource for its id and pairs it with the matching mile
         * threshold, building a new badge on every call.
         */
        static DistanceBadge createFiveDotFiveMilesBadge() {
            BadgeResource badgeResource = Badge.findByBadgeId(BADGE_ID_DISTANCE_5_DOT_5_MILES);
            return new DistanceBadge(FIVE_DOT_FIVE_MILES, badgeResource);
        }

        static DistanceBadge createTenMilesBadge() {
            BadgeResource badgeResource = Badge.findByBadgeId(BADGE_ID_DISTANCE_10_MILES);
            return new DistanceBadge(TEN_MILES, badgeResource);
        }

        static DistanceBadge createThirteenDotOneMilesBadge() {
            BadgeResource badgeResource = Badge.findByBadgeId(BADGE_ID_DISTANCE_13_DOT_1_MILES);
            return new DistanceBadge(THIRTEEN_DOT_ONE_MILES, badgeResource);
        }

        static DistanceBadge createThreeMilesBadge() {
            BadgeResource badgeResource = Badge.findByBadgeId(BADGE_ID_DISTANCE_3_MILES);
            return new DistanceBadge(THREE_MILES, badgeResource);

        }

        static DistanceBadge createTwentySixMilesBadge() {
            BadgeResource badgeResource = Badge.findByBadgeId(BADGE_ID_DISTANCE_26_MILES);
            return new DistanceBadge(TWENTY_SIX_MILES, badgeResource);
        }

        /**
         * This is an instance method, reached through the mapper subclasses because the factory is
         * abstract. It tests the five ids ignoring case; a null or unrecognised id matches none
         * and returns null.
         */
        DistanceBadge createBadgeForId(String badgeId) {
            DistanceBadge badge = null;
            if (BADGE_ID_DISTANCE_3_MILES.equalsIgnoreCase(badgeId)) {
                badge = createThreeMilesBadge();
            } else if (BADGE_ID_DISTANCE_5_DOT_5_MILES.equalsIgnoreCase(badgeId)) {
                badge = createFiveDotFiveMilesBadge();
            } else if (BADGE_ID_DISTANCE_10_MILES.equalsIgnoreCase(badgeId)) {
                badge = createTenMilesBadge();
            } else if (BADGE_ID_DISTANCE_13_DOT_1_MILES.equalsIgnoreCase(badgeId)) {
                badge = createThirteenDotOneMilesBadge();
            } else if (BADGE_ID_DISTANCE_26_MILES.equalsIgnoreCase(badgeId)) {
                badge = createTwentySixMilesBadge();
            }
            return badge;
        }
    }

}
