/*
 * Awards event view badges at 5, 20 and 50 views and rebuilds them by id. earnViewBadges runs
 * three inclusive threshold checks in ascending order. Each check returns a badge from the nested
 * factory or null, and all three results go into one event group without show flags being set. The
 * factory's forId maps each view id back to a badge for EventBadge's mappers.
 */
package com.pelvivio.runner.dataset.badge;

import com.pelvivio.runner.dataset.badge.res.BadgeResource;

import java.io.Serializable;

public class EventViewBadge extends EventBadge implements Serializable {
    static final String BADGE_ID_VIEW_5_EVENTS = "badge-event-view-5-times";
    static final String BADGE_ID_VIEW_20_EVENTS = "badge-event-view-20-times";
    static final String BADGE_ID_VIEW_50_EVENTS = "badge-event-view-50-times";
    private static final int VIEW_20_EVENTS = 20;

    private static final int VIEW_50_EVENTS = 50;
    private static final int VIEW_5_EVENTS = 5;
    /**
     * Holds the badge's threshold (5, 20 or 50), not the user's view total.
     */
    private final int viewCount;


    public EventViewBadge(int viewCount, BadgeResource badgeResource) {
        super(badgeResource);
        this.viewCount = viewCount;
    }

    /**
     * Inclusive check, so exactly 50 views earns this badge; otherwise null.
     */
    private static EventViewBadge earnFiftyEventsBadge(int viewCount) {
        EventViewBadge eventViewBadge = null;
        if (viewCount >= VIEW_50_EVENTS) {
            eventViewBadge = EventViewBadgeFactory.createFiftyViewsBadge();
        }

        return eventViewBadge;
    }

    private static EventViewBadge earnFiveEventsBadge(int viewCount) {
        EventViewBadge eventViewBadge = null;
        if (viewCount >= VIEW_5_EVENTS) {
            eventViewBadge = EventViewBadgeFactory.createFiveViewsBadge();
        }

        return eventViewBadge;
    }

    private static EventViewBadge earnTwentyEventsBadge(int viewCount) {
        EventViewBadge eventViewBadge = null;
        if (viewCount >= VIEW_20_EVENTS) {
            eventViewBadge = EventViewBadgeFactory.createTwentyViewsBadge();
        }

        return eventViewBadge;
    }

    /**
     * Example: 25 views gives the 5 and 20 badges followed by null; 4 views gives three nulls.
     */
    public static BadgeGroup earnViewBadges(int totalEventViews) {
        BadgeGroup badgeGroup = new BadgeGroup();
        badgeGroup.setGroupId(TYPE_ID);
        badgeGroup.setGroupName(GROUP_NAME);

        badgeGroup.addBadge(earnFiveEventsBadge(totalEventViews));
        badgeGroup.addBadge(earnTwentyEventsBadge(totalEventViews));
        badgeGroup.addBadge(earnFiftyEventsBadge(totalEventViews));

        return badgeGroup;
    }


    /**
     * Factory class that helps with creating the EventViewBadge objects
     */
    static class EventViewBadgeFactory {
        /**
         * Each create method pairs the resource for its id with the matching view threshold.
         */
        static EventViewBadge createFiftyViewsBadge() {
            BadgeResource badgeResource = Badge.findByBadgeId(BADGE_ID_VIEW_50_EVENTS);
            return new EventViewBadge(VIEW_50_EVENTS, badgeResource);
        }

        static EventViewBadge createFiveViewsBadge() {
            BadgeResource badgeResource = Badge.findByBadgeId(BADGE_ID_VIEW_5_EVENTS);
            return new EventViewBadge(VIEW_5_EVENTS, badgeResource);
        }

        static EventViewBadge createTwentyViewsBadge() {
            BadgeResource badgeResource = Badge.findByBadgeId(BADGE_ID_VIEW_20_EVENTS);
            return new EventViewBadge(VIEW_20_EVENTS, badgeResource);
        }

        /**
         * Matches ignoring case; a null or unknown id gives null.
         */
        EventViewBadge forId(String badgeId) {
            if (BADGE_ID_VIEW_5_EVENTS.equalsIgnoreCase(badgeId)) {
                return createFiveViewsBadge();
            } else if (BADGE_ID_VIEW_20_EVENTS.equalsIgnoreCase(badgeId)) {
                return createTwentyViewsBadge();
            } else if (BADGE_ID_VIEW_50_EVENTS.equalsIgnoreCase(badgeId)) {
                return createFiftyViewsBadge();
            }

            return null;
        }
    }

}
