package com.pelvivio.runner.dataset.badge.res;

import java.util.List;

/**
 * The badge catalogue: every badge the app can award, by id.
 */
public interface IBadgeProvider {
    int getCount();

    BadgeResource findBadgeById(String badgeId);

    List<BadgeResource> getBadgeResources();
}
