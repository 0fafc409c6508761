/*
 * Defines a single community badge for 50 cheers: earnBadges returns it when the given count
 * reaches 50 and null otherwise. The server and stored-record factories map a record id to the
 * same badge, matching the id ignoring case.
 */
package com.pelvivio.runner.dataset.badge;

import com.pelvivio.runner.dataset.badge.res.BadgeResource;
import com.pelvivio.runner.pojo.ServerBadge;
import database.RealmBadge;

import java.io.Serializable;

public class CheerBadge extends CommunityBadge implements Serializable {
    private static final int FIFTY_CHEER = 50;
    private static final String BADGE_ID_CHEERS_50 = "badge-community-cheer-50-cheers";
    private final int goalCheer;

    public CheerBadge(int goalCheer, BadgeResource badge) {
        super(badge);
        this.goalCheer = goalCheer;
    }

    /**
     * Returns a lone Badge or null, not a BadgeGroup, and leaves its show flag unset; 49 gives
     * null and 50 gives the badge.
     */
    static Badge earnBadges(int goalCheer) {
        return fiftyCheerBadge(goalCheer);
    }

    private static CheerBadge fiftyCheerBadge(int goalCheer) {
        if (goalCheer >= FIFTY_CHEER) {
            return CheerBadgeFactory.createFiftyCheers();
        }
        return null;
    }

    /**
     * Reads only the server record's id to pick the badge.
     */
    static class CheerServerFactory extends CheerBadgeFactory implements ServerBadgeConverter.ServerBadgeFactory {
        @Override
        public CheerBadge create(ServerBadge serverBadge) {
            return fromBadgeId(serverBadge.getId());
        }
    }

    static class CheerRealmFactory extends CheerBadgeFactory implements BadgeConverter.RealmBadgeConverter {
        @Override
        public CheerBadge createBadge(RealmBadge realmBadge) {
            return fromBadgeId(realmBadge.getId());
        }

        @Override
        public CheerBadge toRealm(Badge badge) {
            return null;
        }

        @Override
        public CheerBadge updateBadge(RealmBadge realmBadge) {
            return null;
        }
    }

    private static abstract class CheerBadgeFactory {

        static CheerBadge createFiftyCheers() {
            return new CheerBadge(FIFTY_CHEER, Badge.findByBadgeId(BADGE_ID_CHEERS_50));
        }

        /**
         * A null or unknown id gives null, since equalsIgnoreCase returns false for null.
         */
        CheerBadge fromBadgeId(String badgeId) {
            if (BADGE_ID_CHEERS_50.equalsIgnoreCase(badgeId)) {
                return createFiftyCheers();
            }
            return null;
        }
    }
}
