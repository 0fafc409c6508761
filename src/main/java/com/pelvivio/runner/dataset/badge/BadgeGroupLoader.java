/*
 * Reads the session user's stored badges and buckets them into one BadgeGroup per badge type.
 * loadGroups resolves the user from the session, fetches through the BadgeStore, and hands the
 * flat list to groupByType.
 */
package com.pelvivio.runner.dataset.badge;

import com.pelvivio.runner.dataset.retrofit.exception.MissCookieException;

import aps.runner.user.UserSession;
import g7.BadgeStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

class BadgeGroupLoader {
    private final BadgeStore badgeStore = new BadgeRepository();

    private List groupByType(List badges) {
        HashMap groups = new HashMap();
        Iterator group = badges.iterator();

        while(group.hasNext()) {
            Badge b = (Badge)group.next();
            BadgeGroup g = (BadgeGroup)groups.get(b.getType());
            if(g != null) {
                g.addBadge(b);
            } else {
                // The first badge of a type creates the group, so its group name is the one the
                // whole group keeps.
                g = new BadgeGroup();
                g.setGroupId(b.getType());
                g.setGroupName(b.getGroup());
                g.addBadge(b);
                groups.put(g.getGroupId(), g);
            }
        }

        // Group order follows the HashMap and is unspecified.
        return new ArrayList(groups.values());
    }

    List loadGroups() throws MissCookieException {
        Long id = UserSession.getCurrentUserId();
        if(id == null) {
            throw new MissCookieException();
        } else {
            List badges = this.badgeStore.getBadges(id.toString());
            return this.groupByType(badges);
        }
    }
}
