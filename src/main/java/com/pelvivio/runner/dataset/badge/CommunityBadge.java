/*
 * Builds the community badge group, which holds only what CheerBadge.earnBadges returns for the
 * cheer total; the group id and group name are the same text.
 */
package com.pelvivio.runner.dataset.badge;

import com.pelvivio.runner.dataset.badge.res.BadgeResource;

import java.io.Serializable;

public class CommunityBadge extends Badge implements Serializable {
    static final String TYPE_ID = "badge-community";
    static final String GROUP_NAME = "badge-community";

    public CommunityBadge(BadgeResource badgeResource) {
        super(badgeResource);
    }

    /**
     * Each call builds a fresh group with exactly one addBadge call.
     */
    public static BadgeGroup earnCheerBadges(int totalCheers) {
        BadgeGroup badgeGroup = new BadgeGroup();
        badgeGroup.setGroupId(TYPE_ID);
        badgeGroup.setGroupName(GROUP_NAME);

        badgeGroup.addBadge(CheerBadge.earnBadges(totalCheers));

        return badgeGroup;
    }
}
