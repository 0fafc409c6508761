/*
 * Loads badges from UserRepository off the main thread and reports them to a BadgeListView.
 * loadBadges turns the busy state on, and whichever callback runs turns it off and shows either
 * the list or the error. Each callback checks the view again because it may be null by the time
 * the result arrives.
 */
package social.presenter;

import java.util.List;

import app.data.UserRepository;
import app.presenter.BasePresenter;

public class BadgeListPresenter extends BasePresenter implements BadgeListContract {

    //region private implementation

    private void onBadgesLoaded(List badgeList) {
        if (view != null) {
            ((BadgeListView) view).setBusy(false);
            ((BadgeListView) view).showBadges(badgeList);
        }
    }

    private void onBadgesFailed(Throwable error) {
        if (view != null) {
            ((BadgeListView) view).setBusy(false);
            ((BadgeListView) view).showError(error);
        }
    }

    //endregion private implementation

    //region public interface methods

    @Override
    public void loadBadges() {
        if (view != null) {
            ((BadgeListView) view).setBusy(true);

            // Subscribes on the io scheduler and observes on the Android main thread, so the view
            // is only touched on the UI thread.
            disposable = new UserRepository().getBadges()
                    .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(
                            value -> onBadgesLoaded((List) value),
                            throwable -> onBadgesFailed(throwable));
        }
    }

    //endregion public interface methods
}
