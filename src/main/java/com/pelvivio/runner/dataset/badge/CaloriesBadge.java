/*
 * Represents effort badges tied to nine calorie thresholds from 500 to 8000, each paired with one
 * badge id. earnBadges checks the thresholds from highest to lowest, adds a badge for every
 * threshold the total reaches, and marks only the highest of them shown. The two nested factories
 * rebuild badges from server and stored records by matching the record's id through fromBadgeId in
 * the shared private base class. That base class creates each badge with its goal and the resource
 * looked up by id.
 */
package com.pelvivio.runner.dataset.badge;

import com.pelvivio.runner.dataset.badge.res.BadgeResource;
import com.pelvivio.runner.pojo.ServerBadge;
import database.RealmBadge;

import java.io.Serializable;

public class CaloriesBadge extends EffortBadge implements Serializable {
    private static final int ONE_THOUSAND = 1000;
    private static final int TWO_THOUSANDS = 2000;
    private static final int THREE_THOUSANDS = 3000;
    private static final int FIVE_HUNDREDS = 500;
    private static final int FOUR_THOUSANDS = 4000;
    private static final int FIVE_THOUSANDS = 5000;
    private static final int SIX_THOUSANDS = 6000;
    private static final int SEVEN_THOUSANDS = 7000;
    private static final int EIGHT_THOUSANDS = 8000;
    private static final String BADGE_ID_EFFORT_ONE_THOUSAND = "badge-effort-1000-kcal";
    private static final String BADGE_ID_EFFORT_TWO_THOUSANDS = "badge-effort-2000-kcal";
    private static final String BADGE_ID_EFFORT_THREE_THOUSANDS = "badge-effort-3000-kcal";
    private static final String BADGE_ID_EFFORT_FIVE_HUNDREDS = "badge-effort-500-kcal";
    private static final String BADGE_ID_EFFORT_FOUR_THOUSANDS = "badge-effort-4000-kcal";
    private static final String BADGE_ID_EFFORT_FIVE_THOUSANDS = "badge-effort-5000-kcal";
    private static final String BADGE_ID_EFFORT_SIX_THOUSANDS = "badge-effort-6000-kcal";
    private static final String BADGE_ID_EFFORT_SEVEN_THOUSANDS = "badge-effort-7000-kcal";
    private static final String BADGE_ID_EFFORT_EIGHT_THOUSANDS = "badge-effort-8000-kcal";
    /**
     * The threshold this badge stands for, fixed by the factory method that created it.
     */
    private final int goalCalories;

    public CaloriesBadge(int goalCalories, BadgeResource badge) {
        super(badge);
        this.goalCalories = goalCalories;
    }

    /**
     * Each threshold method below returns a new badge when the total reaches its threshold and
     * null otherwise: 999 gives null here, and 1000 gives the badge.
     */
    static CaloriesBadge oneThousandBadge(int calories) {
        if (calories >= ONE_THOUSAND) {
            return CaloriesBadgeFactory.createOneThousand();
        }
        return null;
    }

    static CaloriesBadge twoThousandsBadge(int calories) {
        if (calories >= TWO_THOUSANDS) {
            return CaloriesBadgeFactory.createTwoThousand();
        }
        return null;
    }

    static CaloriesBadge threeThousandsBadge(int calories) {
        if (calories >= THREE_THOUSANDS) {
            return CaloriesBadgeFactory.createThreeThousand();
        }
        return null;
    }

    /**
     * The same rule at 500; it is the lowest threshold and earnBadges checks it last.
     */
    static CaloriesBadge fiveHundredsBadge(int max) {
        if (max >= FIVE_HUNDREDS) {
            return CaloriesBadgeFactory.createFiveHundred();
        }
        return null;
    }

    static CaloriesBadge fourThousandsBadge(int calories) {
        if (calories >= FOUR_THOUSANDS) {
            return CaloriesBadgeFactory.createFourThousand();
        }
        return null;
    }

    static CaloriesBadge fiveThousandsBadge(int calories) {
        if (calories >= FIVE_THOUSANDS) {
            return CaloriesBadgeFactory.createFiveThousand();
        }
        return null;
    }

    static CaloriesBadge sixThousandsBadge(int calories) {
        if (calories >= SIX_THOUSANDS) {
            return CaloriesBadgeFactory.createSixThousand();
        }
        return null;
    }

    static CaloriesBadge sevenThousandsBadge(int calories) {
        if (calories >= SEVEN_THOUSANDS) {
            return CaloriesBadgeFactory.createSevenThousand();
        }
        return null;
    }

    static CaloriesBadge eightThousandsBadge(int calories) {
        if (calories >= EIGHT_THOUSANDS) {
            return CaloriesBadgeFactory.createEightThousand();
        }
        return null;
    }

    /**
     * The group id and name are set here even when no badge is earned; a total below 500,
     * including a negative one, returns an empty Effort group.
     */
    static BadgeGroup earnBadges(int calories) {
        BadgeGroup group = new BadgeGroup();
        group.setGroupId("badge-effort");
        group.setGroupName("Effort");

        // only the highest earned badge gets its show flag set
        boolean isLastBadgeUnlocked = true;
        // Worked case for 3200 calories: 8000 to 4000 return null and addBadge drops them, and
        // 3000 is shown and clears the flag. 2000, 1000 and 500 are then added unshown, giving
        // four badges in descending threshold order.
        CaloriesBadge badge = eightThousandsBadge(calories);
        // Once setShowFlag returns true the flag turns false, and the && keeps it false for every
        // later step.
        isLastBadgeUnlocked = isLastBadgeUnlocked && !setShowFlag(isLastBadgeUnlocked, badge);
        group.addBadge(badge);
        badge = sevenThousandsBadge(calories);
        isLastBadgeUnlocked = isLastBadgeUnlocked && !setShowFlag(isLastBadgeUnlocked, badge);
        group.addBadge(badge);
        badge = sixThousandsBadge(calories);
        isLastBadgeUnlocked = isLastBadgeUnlocked && !setShowFlag(isLastBadgeUnlocked, badge);
        group.addBadge(badge);
        badge = fiveThousandsBadge(calories);
        isLastBadgeUnlocked = isLastBadgeUnlocked && !setShowFlag(isLastBadgeUnlocked, badge);
        group.addBadge(badge);
        badge = fourThousandsBadge(calories);
        isLastBadgeUnlocked = isLastBadgeUnlocked && !setShowFlag(isLastBadgeUnlocked, badge);
        group.addBadge(badge);
        badge = threeThousandsBadge(calories);
        isLastBadgeUnlocked = isLastBadgeUnlocked && !setShowFlag(isLastBadgeUnlocked, badge);
        group.addBadge(badge);
        badge = twoThousandsBadge(calories);
        isLastBadgeUnlocked = isLastBadgeUnlocked && !setShowFlag(isLastBadgeUnlocked, badge);
        group.addBadge(badge);
        badge = oneThousandBadge(calories);
        isLastBadgeUnlocked = isLastBadgeUnlocked && !setShowFlag(isLastBadgeUnlocked, badge);
        group.addBadge(badge);
        badge = fiveHundredsBadge(calories);
        // The last step discards the result because no badge follows it.
        setShowFlag(isLastBadgeUnlocked, badge);
        group.addBadge(badge);

        return group;
    }

    public int getGoalCalories() {
        return goalCalories;
    }

    /**
     * Builds a badge from a ServerBadge's id alone; an id outside the nine known ones gives null.
     */
    static class CaloriesServerFactory extends CaloriesBadgeFactory implements ServerBadgeConverter.ServerBadgeFactory {
        @Override
        public CaloriesBadge create(ServerBadge serverBadge) {
            return fromBadgeId(serverBadge.getId());
        }
    }

    /**
     * Rebuilds a badge from a stored RealmBadge's id alone, so the record's other fields are not
     * read here.
     */
    static class CaloriesRealmFactory extends CaloriesBadgeFactory implements BadgeConverter.RealmBadgeConverter {
        @Override
        public CaloriesBadge createBadge(RealmBadge realmBadge) {
            return fromBadgeId(realmBadge.getId());
        }

        @Override
        public CaloriesBadge toRealm(Badge badge) {
            return null;
        }

        @Override
        public CaloriesBadge updateBadge(RealmBadge realmBadge) {
            return null;
        }
    }

    /**
     * Shared by both nested factories so they inherit fromBadgeId. Each static method creates a
     * new badge, pairing a threshold with its id and with the resource BadgeManager returns for
     * that id.
     */
    private static abstract class CaloriesBadgeFactory {

        static CaloriesBadge createOneThousand() {
            return new CaloriesBadge(ONE_THOUSAND, Badge.findByBadgeId(BADGE_ID_EFFORT_ONE_THOUSAND));
        }

        static CaloriesBadge createThreeThousand() {
            return new CaloriesBadge(THREE_THOUSANDS, Badge.findByBadgeId(BADGE_ID_EFFORT_THREE_THOUSANDS));
        }

        static CaloriesBadge createTwoThousand() {
            return new CaloriesBadge(TWO_THOUSANDS, Badge.findByBadgeId(BADGE_ID_EFFORT_TWO_THOUSANDS));
        }

        static CaloriesBadge createFiveHundred() {
            return new CaloriesBadge(FIVE_HUNDREDS, Badge.findByBadgeId(BADGE_ID_EFFORT_FIVE_HUNDREDS));
        }

        static CaloriesBadge createFourThousand() {
            return new CaloriesBadge(FOUR_THOUSANDS, Badge.findByBadgeId(BADGE_ID_EFFORT_FOUR_THOUSANDS));
        }

        static CaloriesBadge createFiveThousand() {
            return new CaloriesBadge(FIVE_THOUSANDS, Badge.findByBadgeId(BADGE_ID_EFFORT_FIVE_THOUSANDS));
        }

        static CaloriesBadge createSixThousand() {
            return new CaloriesBadge(SIX_THOUSANDS, Badge.findByBadgeId(BADGE_ID_EFFORT_SIX_THOUSANDS));
        }

        static CaloriesBadge createSevenThousand() {
            return new CaloriesBadge(SEVEN_THOUSANDS, Badge.findByBadgeId(BADGE_ID_EFFORT_SEVEN_THOUSANDS));
        }

        static CaloriesBadge createEightThousand() {
            return new CaloriesBadge(EIGHT_THOUSANDS, Badge.findByBadgeId(BADGE_ID_EFFORT_EIGHT_THOUSANDS));
        }

        /**
         * Matches ignoring case, so "BADGE-EFFORT-500-KCAL" gives the 500 badge. A null or unknown
         * id matches no branch, since equalsIgnoreCase returns false for null, and yields null.
         */
        CaloriesBadge fromBadgeId(String badgeId) {
            if (BADGE_ID_EFFORT_ONE_THOUSAND.equalsIgnoreCase(badgeId)) {
                return createOneThousand();
            } else if (BADGE_ID_EFFORT_TWO_THOUSANDS.equalsIgnoreCase(badgeId)) {
                return createTwoThousand();
            } else if (BADGE_ID_EFFORT_THREE_THOUSANDS.equalsIgnoreCase(badgeId)) {
                return createThreeThousand();
            } else if (BADGE_ID_EFFORT_FIVE_HUNDREDS.equalsIgnoreCase(badgeId)) {
                return createFiveHundred();
            } else if (BADGE_ID_EFFORT_FOUR_THOUSANDS.equalsIgnoreCase(badgeId)) {
                return createFourThousand();
            } else if (BADGE_ID_EFFORT_FIVE_THOUSANDS.equalsIgnoreCase(badgeId)) {
                return createFiveThousand();
            } else if (BADGE_ID_EFFORT_SIX_THOUSANDS.equalsIgnoreCase(badgeId)) {
                return createSixThousand();
            } else if (BADGE_ID_EFFORT_SEVEN_THOUSANDS.equalsIgnoreCase(badgeId)) {
                return createSevenThousand();
            } else if (BADGE_ID_EFFORT_EIGHT_THOUSANDS.equalsIgnoreCase(badgeId)) {
                return createEightThousand();
            }
            return null;
        }
    }
}
