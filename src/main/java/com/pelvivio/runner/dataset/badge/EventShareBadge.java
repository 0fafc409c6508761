/*
 * Awards the single share badge once at least one event has been shared, and rebuilds it from its
 * id for EventBadge's mappers.
 */
package com.pelvivio.runner.dataset.badge;

import com.pelvivio.runner.dataset.badge.res.BadgeResource;

import java.io.Serializable;

public class EventShareBadge extends EventBadge implements Serializable {
    static final String BADGE_ID_SHARE_1_EVENT = "badge-event-share-1-time";

    private static final int SHARE_ONE_EVENT = 1;
    /**
     * Holds the badge's threshold, which the factory sets to 1, not the user's share total.
     */
    private final int shareCount;


    public EventShareBadge(int shareCount, BadgeResource badgeResource) {
        super(badgeResource);
        this.shareCount = shareCount;
    }

    /**
     * Returns null for a count of zero or less.
     */
    static EventShareBadge earnBadges(int shareEventCount) {
        EventShareBadge eventShareBadge = null;
        if (shareEventCount >= SHARE_ONE_EVENT) {
            eventShareBadge = EventShareBadgeFactory.createOneShareBadge();
        }

        return eventShareBadge;
    }

    /**
     * The group receives exactly one entry, which is null when nothing was shared.
     */
    public static BadgeGroup earnShareBadges(int shareEventCount) {
        BadgeGroup badgeGroup = new BadgeGroup();
        badgeGroup.setGroupId(TYPE_ID);
        badgeGroup.setGroupName(GROUP_NAME);

        badgeGroup.addBadge(earnBadges(shareEventCount));

        return badgeGroup;
    }


    /**
     * Factory class that helps with creating the EventShareBadge objects
     */
    static class EventShareBadgeFactory {
        static EventShareBadge createOneShareBadge() {
            BadgeResource badgeResource = Badge.findByBadgeId(BADGE_ID_SHARE_1_EVENT);
            return new EventShareBadge(SHARE_ONE_EVENT, badgeResource);
        }

        /**
         * Only the share id matches, ignoring case; any other id gives null.
         */
        EventShareBadge forId(String badgeId) {
            if (BADGE_ID_SHARE_1_EVENT.equalsIgnoreCase(badgeId)) {
                return createOneShareBadge();
            }

            return null;
        }
    }


}
