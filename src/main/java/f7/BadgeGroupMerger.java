package f7;

import com.pelvivio.runner.dataset.badge.Badge;
import com.pelvivio.runner.dataset.badge.BadgeGroup;
import com.pelvivio.runner.dataset.badge.BadgeGroupUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * What today's earned badges add to the stored ones: the badges of today's group whose id is not
 * stored yet, and a badge with children (the weekly badge) that now counts more than it did.
 */
public class BadgeGroupMerger {

    public List<BadgeGroup> merge(BadgeGroup todayGroup, List storedGroups) {
        List<BadgeGroup> result = new ArrayList<>();
        if (todayGroup == null || todayGroup.getBadges().isEmpty()) {
            return result;
        }
        BadgeGroup stored = null;
        if (storedGroups != null) {
            for (Object item : storedGroups) {
                BadgeGroup group = (BadgeGroup) item;
                if (todayGroup.getGroupId() != null && todayGroup.getGroupId().equals(group.getGroupId())) {
                    stored = group;
                }
            }
        }
        BadgeGroup added = BadgeGroupUtils.subtract(todayGroup, stored);
        if (stored != null) {
            for (Object item : todayGroup.getBadges()) {
                Badge today = (Badge) item;
                for (Object old : stored.getBadges()) {
                    Badge before = (Badge) old;
                    if (today.getId().equals(before.getId()) && today.getCount() > before.getCount()
                            && !added.getBadges().contains(today)) {
                        added.getBadges().add(today);
                    }
                }
            }
        }
        if (!added.getBadges().isEmpty()) {
            result.add(added);
        }
        return result;
    }
}
