/*
 * Awards event registration badges at 1, 3, 5 and 10 registrations and rebuilds them by id.
 * earnEventRegisterBadges runs four inclusive threshold checks in ascending order. Each check
 * returns a badge from the nested factory or null, and all four results go into one event group.
 * The factory's forId maps the same four ids back to badges for EventBadge's mappers.
 */
package com.pelvivio.runner.dataset.badge;

import com.pelvivio.runner.dataset.badge.res.BadgeResource;

import java.io.Serializable;

public class EventRegisterBadge extends EventBadge implements Serializable {
    /**
     * Package-visible so EventBadge.isRegisterId can match against them.
     */
    static final String BADGE_ID_REGISTER_1_EVENT = "badge-event-register-1-time";
    static final String BADGE_ID_REGISTER_3_EVENTS = "badge-event-register-3-times";
    static final String BADGE_ID_REGISTER_5_EVENTS = "badge-event-register-5-times";
    static final String BADGE_ID_REGISTER_10_EVENTS = "badge-event-register-10-times";


    private static final int FIVE_REG_EVENTS = 5;
    private static final int ONE_REG_EVENT = 1;
    private static final int TEN_REG_EVENTS = 10;
    private static final int THREE_REG_EVENTS = 3;

    public EventRegisterBadge(BadgeResource badgeResource) {
        super(badgeResource);
    }

    /**
     * Unlike the distance group, no show flag is set here and entries go lowest first. Example: 4
     * registrations gives the 1 and 3 badges, then two nulls; 0 or a negative count gives four
     * nulls.
     */
    static BadgeGroup earnEventRegisterBadges(int totalEventRegistrations) {
        BadgeGroup badgeGroup = new BadgeGroup();
        // TYPE_ID and GROUP_NAME resolve to EventBadge's values, so this group shares the event id
        // and name.
        badgeGroup.setGroupId(TYPE_ID);
        badgeGroup.setGroupName(GROUP_NAME);

        badgeGroup.addBadge(earnOneRegEventBadge(totalEventRegistrations));
        badgeGroup.addBadge(earnThreeRegEventBadge(totalEventRegistrations));
        badgeGroup.addBadge(earnFiveRegEventBadge(totalEventRegistrations));
        badgeGroup.addBadge(earnTenRegEventBadge(totalEventRegistrations));

        return badgeGroup;
    }

    private static EventRegisterBadge earnFiveRegEventBadge(int totalEventRegistrations) {
        EventRegisterBadge eventRegisterBadge = null;
        if (totalEventRegistrations >= FIVE_REG_EVENTS) {
            eventRegisterBadge = EventRegisterBadgeFactory.createFiveEventsBadge();
        }

        return eventRegisterBadge;
    }

    private static EventRegisterBadge earnOneRegEventBadge(int totalEventRegistrations) {
        EventRegisterBadge eventRegisterBadge = null;
        // The check is inclusive, so a single registration earns this badge.
        if (totalEventRegistrations >= ONE_REG_EVENT) {
            eventRegisterBadge = EventRegisterBadgeFactory.createOneEventBadge();
        }

        return eventRegisterBadge;
    }

    private static EventRegisterBadge earnTenRegEventBadge(int totalEventRegistrations) {
        EventRegisterBadge eventRegisterBadge = null;
        if (totalEventRegistrations >= TEN_REG_EVENTS) {
            eventRegisterBadge = EventRegisterBadgeFactory.createTenEventsBadge();
        }

        return eventRegisterBadge;
    }

    private static EventRegisterBadge earnThreeRegEventBadge(int totalEventRegistrations) {
        EventRegisterBadge eventRegisterBadge = null;
        if (totalEventRegistrations >= THREE_REG_EVENTS) {
            eventRegisterBadge = EventRegisterBadgeFactory.createThreeEventsBadge();
        }

        return eventRegisterBadge;
    }


    /**
     * Factory class that helps with creating the EventRegisterBadge objects
     */
    static class EventRegisterBadgeFactory {
        /**
         * Register badges keep no count of their own; only the resource looked up by id tells them
         * apart.
         */
        static EventRegisterBadge createFiveEventsBadge() {
            BadgeResource badgeResource = Badge.findByBadgeId(BADGE_ID_REGISTER_5_EVENTS);
            return new EventRegisterBadge(badgeResource);
        }

        static EventRegisterBadge createOneEventBadge() {
            BadgeResource badgeResource = Badge.findByBadgeId(BADGE_ID_REGISTER_1_EVENT);
            return new EventRegisterBadge(badgeResource);
        }

        static EventRegisterBadge createTenEventsBadge() {
            BadgeResource badgeResource = Badge.findByBadgeId(BADGE_ID_REGISTER_10_EVENTS);
            return new EventRegisterBadge(badgeResource);
        }

        static EventRegisterBadge createThreeEventsBadge() {
            BadgeResource badgeResource = Badge.findByBadgeId(BADGE_ID_REGISTER_3_EVENTS);
            return new EventRegisterBadge(badgeResource);
        }

        /**
         * Matches case-insensitively and returns a new badge; a null or unknown id gives null.
         */
        EventRegisterBadge forId(String badgeId) {
            if (BADGE_ID_REGISTER_1_EVENT.equalsIgnoreCase(badgeId)) {
                return createOneEventBadge();
            } else if (BADGE_ID_REGISTER_3_EVENTS.equalsIgnoreCase(badgeId)) {
                return createThreeEventsBadge();
            } else if (BADGE_ID_REGISTER_5_EVENTS.equalsIgnoreCase(badgeId)) {
                return createFiveEventsBadge();
            } else if (BADGE_ID_REGISTER_10_EVENTS.equalsIgnoreCase(badgeId)) {
                return createTenEventsBadge();
            }

            return null;
        }
    }
}
