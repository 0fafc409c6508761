/*
 * Loads the current user's summary with badges from UserRepository off the main thread and reports
 * it to a UserSummaryView. Busy is set at the start and cleared in both the success and the
 * failure callback.
 */
package social.presenter;

import com.pelvivio.aps.runner.domain.dm.UserSummaryWithBadges;

import app.data.UserRepository;
import app.presenter.BasePresenter;

public class UserSummaryPresenter extends BasePresenter implements UserSummaryContract {

    //region private implementation

    private void onSummaryLoaded(UserSummaryWithBadges summaryWithBadgeResponse) {
        // The view is checked again because it may be null when the result arrives on the main
        // thread.
        if (view != null) {
            ((UserSummaryView) view).setBusy(false);
            ((UserSummaryView) view).showUserSummary(summaryWithBadgeResponse);
        }
    }

    private void onSummaryFailed(Throwable error) {
        if (view != null) {
            ((UserSummaryView) view).setBusy(false);
            ((UserSummaryView) view).showError(error);
        }
    }

    //endregion private implementation

    //region public interface methods

    @Override
    public void loadUserSummary() {
        // With no view attached, nothing is loaded and no busy state is set.
        if (view != null) {
            ((UserSummaryView) view).setBusy(true);

            // Disposes any earlier load before overwriting the single disposable field.
            if (disposable != null) {
                disposable.dispose();
            }
            disposable = new UserRepository().getUserSummary(0L) // 0 - to use current user id
                    .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(
                            value -> onSummaryLoaded(value),
                            throwable -> onSummaryFailed(throwable));
        }
    }

    //endregion public interface methods
}
