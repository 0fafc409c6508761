/*
 * Set-like helpers over BadgeGroup contents that compare badges by id. flattenGroups joins the
 * badges of all groups into one list in group order. subtract and intersect both run the same diff
 * and differ only in whether a badge found in both groups but not equal is kept.
 */
package com.pelvivio.runner.dataset.badge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class BadgeGroupUtils {
    public static List flattenGroups(List groups) {
        ArrayList badges = new ArrayList();
        Iterator iterator = groups.iterator();

        while(iterator.hasNext()) {
            BadgeGroup group = (BadgeGroup)iterator.next();
            badges.addAll(group.badges);
        }

        return badges;
    }

    public static BadgeGroup subtract(BadgeGroup left, BadgeGroup right) {
        // Example: left {a,b,c} and right {b} give {a,c}, because with equality true a shared id
        // is dropped whatever its contents.
        return diff(left, right, true);
    }

    // Keeps badges of left whose id is missing from right; when equality is false,
    // badges present in right but not equal to it are kept as well.
    private static BadgeGroup diff(BadgeGroup left, BadgeGroup right, boolean equality) {
        BadgeGroup diff = null;
        if(left != null && !left.badges.isEmpty()) {
            if(right != null && !right.badges.isEmpty()) {
                Map rightMap = new HashMap();

                Iterator iterator;
                Badge b;
                // A later badge with a duplicate id overwrites the earlier one in the map.
                for(iterator = right.badges.iterator(); iterator.hasNext(); rightMap.put(b.getId(), b)) {
                    b = (Badge)iterator.next();
                }

                diff = new BadgeGroup();
                // The result carries right's id and name, not left's.
                diff.setGroupId(right.getGroupId());
                diff.setGroupName(right.getGroupName());
                iterator = left.badges.iterator();

                while(true) {
                    while(iterator.hasNext()) {
                        Badge b1 = (Badge)iterator.next();
                        if(!rightMap.containsKey(b1.getId())) {
                            diff.addBadge(b1);
                        } else if(!equality && !((Badge)rightMap.get(b1.getId())).equals(b1)) {
                            diff.addBadge(b1);
                        }
                    }

                    return diff;
                }
            } else {
                // With nothing to compare against, left itself is returned, not a copy.
                return left;
            }
        } else {
            return null;
        }
    }

    public static BadgeGroup intersect(BadgeGroup left, BadgeGroup right) {
        // Example: left {a,b} and right {b2}, where b2 has b's id but is not equal, give {a,b}; if
        // b2 equalled b the result would be {a}.
        return diff(left, right, false);
    }
}
