/*
 * Decides how to show a user's profile. If caching is enabled or the user is the current user, the
 * full profile is shown. Otherwise a private profile is shown and the user's summary is loaded
 * from UserRepository off the main thread. The current user's id is read from UserSession once, at
 * construction.
 */
package social.presenter;

import com.pelvivio.aps.runner.domain.dm.UserSummaryWithBadges;

import aps.runner.user.UserSession;
import app.data.UserRepository;
import app.presenter.BasePresenter;

public class ProfilePresenter extends BasePresenter implements ProfileContract {

    private long userId;

    /**
     * Stays -1 when UserSession returns null.
     */
    private long currentUserId = -1;

    private boolean cacheEnabled;

    //region private implementation


    private boolean isCurrentUser() {
        // An id of 0 counts as the current user, as does an exact match; for example, userId 0
        // with no session user is still the current user.
        return userId == 0 || userId == currentUserId;
    }

    private void onSummaryLoaded(UserSummaryWithBadges summaryWithBadges) {
        if (view != null) {
            ((ProfileView) view).setBusy(false);
            ((ProfileView) view).showUserSummary(summaryWithBadges);
        }
    }

    private void onSummaryFailed(Throwable error) {
        if (view != null) {
            ((ProfileView) view).setBusy(false);
            ((ProfileView) view).showError(error);
        }
    }

    //endregion private implementation

    //region constructor

    public ProfilePresenter(long userId, boolean cacheEnabled) {
        super();

        this.userId = userId;
        this.cacheEnabled = cacheEnabled;

        // Caching applies only to positive ids; for example, userId 0 with cacheEnabled true ends
        // up false, yet isCurrentUser still treats 0 as current.
        this.cacheEnabled = cacheEnabled && userId > 0;

        Long currentUserid = UserSession.getCurrentUserId();
        currentUserId = currentUserid != null ? currentUserid : -1;
    }

    //endregion constructor

    public void loadSummary() {

        if (view != null) {
            ((ProfileView) view).setBusy(true);

            // Disposes any earlier load before overwriting the single disposable field.
            if (disposable != null) {
                disposable.dispose();
            }
            // userId is passed as given, including 0.
            disposable = new UserRepository().getUserSummary(userId)
                    .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(
                            value -> onSummaryLoaded(value),
                            throwable -> onSummaryFailed(throwable));
        }
    }

    //region public interface methods

    @Override
    public void loadProfile() {
        if (view != null) {
            if (cacheEnabled || isCurrentUser()) {
                ((ProfileView) view).setRefreshing(true);
                ((ProfileView) view).showProfile();
            }
            else {
                ((ProfileView) view).showPrivateProfile();
                loadSummary();
            }
        }
    }

    //endregion public interface methods
}
