/*
 * A thin pass-through to the BadgeManager singleton: each method forwards its argument to one
 * manager call and returns the result unchanged, as raw List and Observable types.
 */
package app.badge;

import com.pelvivio.runner.dataset.badge.BadgeManager;

import java.util.List;

import io.reactivex.rxjava3.core.Observable;

public class BadgeRepositoryProxy {

    public boolean isBadgeEnabled() {
        return BadgeManager.getInstance().isInitialized();
    }

    public List getBadgesByGroup(int groupId) {
        return BadgeManager.getInstance().earnRegisterBadges(groupId);
    }

    public List getBadgesByCategory(int categoryId) {
        return BadgeManager.getInstance().earnShareBadges(categoryId);
    }

    public List getBadgesBySport(int sportId) {
        return BadgeManager.getInstance().earnViewBadges(sportId);
    }

    public Observable getDefaultBadge() {
        return BadgeManager.getInstance().observePackage();
    }

    public Observable getBadgeById(Long badgeId) {
        return BadgeManager.getInstance().fetchPackage(badgeId);
    }

    /**
     * (Re)starts the badge manager on the badge catalogue.
     */
    public void reset() {
        // Each call hands the manager a new BadgeResources, but the catalogue it serves is static,
        // so every call reuses the same badge list.
        BadgeManager.getInstance().initialize(new BadgeResources());
    }
}
