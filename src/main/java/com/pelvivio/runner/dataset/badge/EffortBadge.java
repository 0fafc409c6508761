package com.pelvivio.runner.dataset.badge;

import com.pelvivio.runner.dataset.badge.res.BadgeResource;

import java.io.Serializable;

/**
 * Base type of the effort (calories) badges.
 */
public class EffortBadge extends Badge implements Serializable {
    public EffortBadge(BadgeResource badgeResource) {
        super(badgeResource);
    }
}
