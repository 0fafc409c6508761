package g7;

import java.util.List;

/**
 * Where a user's badges are kept (BadgeRepository keeps them in Realm).
 */
public interface BadgeStore {
    List getBadges(String userId);

    List loadBadges(String userId);

    void saveBadges(String userId, List badges, boolean isSync);
}
