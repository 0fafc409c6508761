package app.data;

import aps.runner.user.UserSession;

import com.pelvivio.aps.runner.domain.dm.UserSummaryWithBadges;
import com.pelvivio.runner.dataset.badge.BadgeManager;
import com.pelvivio.runner.dataset.badge.BadgePackage;
import com.pelvivio.runner.pojo.UserSummary;

import app.network.service.CommunityPostService;
import app.network.service.FriendsService;

import io.reactivex.rxjava3.core.Observable;

import java.util.List;

/**
 * The community user data the social presenters show, from the Rx services in
 * app.network.service.
 */
public class UserRepository {

    /**
     * The user's summary with their badge package; 0 means the signed-in user.
     */
    @SuppressWarnings("unchecked")
    public Observable<UserSummaryWithBadges> getUserSummary(long userId) {
        Observable<UserSummary> summary = new CommunityPostService().getUserSummary(userId);
        Observable<BadgePackage> badges = BadgeManager.getInstance().fetchPackage(userId > 0 ? userId : null);
        return Observable.zip(summary, badges, (s, p) -> new UserSummaryWithBadges(userId > 0 ? userId : UserSession.getCurrentUserId(), s, p));
    }

    /**
     * The signed-in user's recent activity (the news list: high fives and comments from others).
     */
    @SuppressWarnings("unchecked")
    public Observable<List> getBadges() {
        return new CommunityPostService().getRecentActivities();
    }

    @SuppressWarnings("unchecked")
    public Observable<Boolean> follow(long userId) {
        return new FriendsService().followUser(userId);
    }

    /**
     * Whether the signed-in user follows the user: the summary's friend sharing is YES (1).
     */
    @SuppressWarnings("unchecked")
    public Observable<Boolean> checkFollowing(long userId) {
        Observable<UserSummary> summary = new CommunityPostService().getUserSummary(userId);
        return summary.map(s -> s.getFriendSharing() == 1);
    }
}
