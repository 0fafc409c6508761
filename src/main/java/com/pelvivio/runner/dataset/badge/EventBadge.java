/*
 * Defines the shared event badge base and the two mappers that turn stored records and server
 * badges into event badges. Both mappers read the id and test it against the view, share and
 * register id sets in that order. A matching id goes to that subclass's factory, and an id in none
 * of the sets gives null. The private factory holds the id checks and subclass-factory calls, so
 * both mappers share one dispatch.
 */
package com.pelvivio.runner.dataset.badge;

import com.pelvivio.runner.dataset.badge.res.BadgeResource;
import com.pelvivio.runner.pojo.ServerBadge;

import java.io.Serializable;

import database.RealmBadge;

public class EventBadge extends Badge implements Serializable {
    /**
     * The register, share and view subclasses inherit these values, so all their groups carry the
     * same id and name.
     */
    static final String TYPE_ID = "badge-event";
    static final String GROUP_NAME = "Event";

    public EventBadge(BadgeResource badgeResource) {
        super(badgeResource);
    }

    static class EventRealmMapper extends EventBadgeFactory implements BadgeConverter.RealmBadgeConverter {
        EventRealmMapper() {
        }

        @Override
        public EventBadge toRealm(Badge badge) {
            return null;
        }

        @Override
        public EventBadge createBadge(RealmBadge dbRealmObject) {
            // A null id fails every equalsIgnoreCase test and falls through to null.
            String realmBadgeId = dbRealmObject.getId();
            if (isViewId(realmBadgeId)) {
                return createViewBadge(realmBadgeId);
            } else if (isShareId(realmBadgeId)) {
                return createShareBadge(realmBadgeId);
            } else if (isRegisterId(realmBadgeId)) {
                return createRegisterBadge(realmBadgeId);
            }

            return null;
        }

        @Override
        public EventBadge updateBadge(RealmBadge realmObject) {
            return null;
        }
    }

    static class EventServerMapper extends EventBadgeFactory implements ServerBadgeConverter.ServerBadgeFactory {
        EventServerMapper() {
        }

        @Override
        public EventBadge create(ServerBadge serverBadge) {
            // Same dispatch order and null result as the stored-record mapper.
            String badgeId = serverBadge.getId();
            if (isViewId(badgeId)) {
                return createViewBadge(badgeId);
            } else if (isShareId(badgeId)) {
                return createShareBadge(badgeId);
            } else if (isRegisterId(badgeId)) {
                return createRegisterBadge(badgeId);
            }

            return null;
        }
    }

    private static abstract class EventBadgeFactory {
        static EventRegisterBadge createRegisterBadge(String registerBadgeId) {
            // A new subclass factory is created per call because forId is an instance method.
            // forId returns null for ids that are not its own, but the is*Id checks already narrow
            // the id before this point.
            return new EventRegisterBadge.EventRegisterBadgeFactory().forId(registerBadgeId);
        }

        static EventShareBadge createShareBadge(String shareBadgeId) {
            return new EventShareBadge.EventShareBadgeFactory().forId(shareBadgeId);
        }

        static EventViewBadge createViewBadge(String viewBadgeId) {
            return new EventViewBadge.EventViewBadgeFactory().forId(viewBadgeId);
        }

        static boolean isRegisterId(String badgeId) {
            // Accepts exactly the four register ids that EventRegisterBadgeFactory.forId maps,
            // ignoring case; a new register id must be added in both places to map.
            return EventRegisterBadge.BADGE_ID_REGISTER_1_EVENT.equalsIgnoreCase(badgeId) ||
                    EventRegisterBadge.BADGE_ID_REGISTER_3_EVENTS.equalsIgnoreCase(badgeId) ||
                    EventRegisterBadge.BADGE_ID_REGISTER_5_EVENTS.equalsIgnoreCase(badgeId) ||
                    EventRegisterBadge.BADGE_ID_REGISTER_10_EVENTS.equalsIgnoreCase(badgeId);
        }

        static boolean isShareId(String badgeId) {
            return EventShareBadge.BADGE_ID_SHARE_1_EVENT.equalsIgnoreCase(badgeId);
        }

        static boolean isViewId(String badgeId) {
            return EventViewBadge.BADGE_ID_VIEW_5_EVENTS.equalsIgnoreCase(badgeId) ||
                    EventViewBadge.BADGE_ID_VIEW_20_EVENTS.equalsIgnoreCase(badgeId) ||
                    EventViewBadge.BADGE_ID_VIEW_50_EVENTS.equalsIgnoreCase(badgeId);
        }
    }
}
