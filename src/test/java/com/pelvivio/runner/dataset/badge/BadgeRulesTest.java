/*
 * Applies the badge rules to the catalogue from BadgeResources. It checks which tiers a count of
 * event views or a distance earns, and that BadgeGroupMerger reports only badges not already held.
 * It also checks that BadgeRepository lists the whole catalogue with just the earned entries
 * counted.
 */
package com.pelvivio.runner.dataset.badge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.badge.BadgeResources;
import f7.BadgeGroupMerger;

/** How event views and run distance earn badges, and that an earned badge is new only once. */
public class BadgeRulesTest {

    /**
     * Reinitialising the shared BadgeManager before each test gives every test the same full
     * catalogue.
     */
    @Before
    public void catalogue() {
        BadgeManager.getInstance().initialize(new BadgeResources());
    }

    /**
     * The groups hand back raw lists, so each element is cast to Badge to read its id.
     */
    private static List<String> ids(List badges) {
        List<String> ids = new ArrayList<>();
        for (Object badge : badges) {
            ids.add(((Badge) badge).getId());
        }
        return ids;
    }

    @Test
    public void eventViewsEarnTheirTierOnce() {
        // Four views is below the first tier, and five reaches it.
        assertTrue(EventViewBadge.earnViewBadges(4).getBadges().isEmpty());
        BadgeGroup five = EventViewBadge.earnViewBadges(5);
        assertEquals(Collections.singletonList("badge-event-view-5-times"), ids(five.getBadges()));

        // Merged against the already held five-views group, twenty views leaves one group holding
        // just the twenty-times badge. Seven views adds nothing new, so merge returns an empty
        // list.
        List<BadgeGroup> added = new BadgeGroupMerger().merge(EventViewBadge.earnViewBadges(20),
                Collections.singletonList(five));
        assertEquals(Collections.singletonList("badge-event-view-20-times"), ids(added.get(0).getBadges()));
        assertTrue(new BadgeGroupMerger().merge(EventViewBadge.earnViewBadges(7),
                Collections.singletonList(five)).isEmpty());
    }

    @Test
    public void distanceEarnsEveryTierReachedAndShowsTheHighest() {
        // Twelve miles passes the 10, 5.5 and 3 mile tiers. They come highest first, only the
        // first is flagged to show, and that one is also the group's top badge.
        BadgeGroup group = DistanceBadge.earnDistanceBadges(12);
        assertEquals(java.util.Arrays.asList("badge-distance-10-miles", "badge-distance-5.5-miles",
                "badge-distance-3-miles"), ids(group.getBadges()));
        assertTrue(((Badge) group.getBadges().get(0)).isShow());
        assertFalse(((Badge) group.getBadges().get(1)).isShow());
        assertEquals("badge-distance-10-miles", group.getTopBadge().getId());
        // At 2.9 miles, just under the lowest 3-mile tier, nothing is earned.
        assertTrue(DistanceBadge.earnDistanceBadges(2.9).getBadges().isEmpty());
    }

    @Test
    public void storedBadgesListTheCatalogueWithTheEarnedOnes() {
        BadgeRepository store = new BadgeRepository();
        // Three miles earns exactly the 3-mile badge, which is what gets saved for this user.
        store.saveBadges("u1", DistanceBadge.earnDistanceBadges(3).getBadges(), false);
        List badges = store.loadBadges("u1");
        // The load returns one entry per catalogue badge, earned or not. An earned entry has a
        // count above zero, and every other entry has no earn date.
        assertEquals(new BadgeResources().getCount(), badges.size());
        int earned = 0;
        for (Object item : badges) {
            Badge badge = (Badge) item;
            if (badge.getCount() > 0) {
                earned++;
                assertEquals("badge-distance-3-miles", badge.getId());
            } else {
                assertNull(badge.getEarnDate());
            }
        }
        assertEquals(1, earned);
    }
}
