/*
 * Loads badge lists for an ItemListView in three variants. Each public load sends the location
 * search key to a BadgeService call on the io scheduler. On the main thread, the emitted Integer
 * selects a badge list from a new BadgeRepositoryProxy by sport, category or group, and that list
 * goes to showItems. Any error shows a null list instead.
 */
package app.presenter2;

import java.util.List;

import app.badge.BadgeRepositoryProxy;
import app.network.service.BadgeService;
import app.presenter.BasePresenter;

public class ItemListPresenter extends BasePresenter implements ItemListContract {
    private final BadgeService dataSource;

    /**
     * Private, so instances come only from create(), which exposes just the ItemListContract
     * interface.
     */
    private ItemListPresenter() {
        dataSource = new BadgeService();
    }

    /**
     * The repository lookup runs synchronously on the calling thread, which is the main thread for
     * the success handlers below.
     */
    private List fetchTertiaryItems(int input) {
        return new BadgeRepositoryProxy().getBadgesByGroup(input);
    }

    private List fetchItemsByPrimary(int input) {
        return new BadgeRepositoryProxy().getBadgesByCategory(input);
    }

    private List fetchSecondaryItems(int input) {
        return new BadgeRepositoryProxy().getBadgesBySport(input);
    }

    /**
     * Handler suffixes follow the loads: Third for tertiary, Prim for primary and Sec for
     * secondary. Each error handler passes null to showItems.
     */
    private void onSuccessItemsByThird(Integer input) {
        if (view != null) {
            ((ItemListView) view).showItems(fetchTertiaryItems(input));
        }
    }

    private void onErrorItemsByThird(Throwable t) {
        if (view != null) {
            ((ItemListView) view).showItems(null);
        }
    }

    private void onSuccessItemsByPrim(Integer input) {
        if (view != null) {
            ((ItemListView) view).showItems(fetchItemsByPrimary(input));
        }
    }

    private void onErrorItemsByPrim(Throwable t) {
        if (view != null) {
            ((ItemListView) view).showItems(null);
        }
    }

    private void onSuccessItemsBySec(Integer input) {
        if (view != null) {
            ((ItemListView) view).showItems(fetchSecondaryItems(input));
        }
    }

    private void onErrorItemsBySec(Throwable t) {
        if (view != null) {
            ((ItemListView) view).showItems(null);
        }
    }

    public static ItemListContract create() {
        return new ItemListPresenter();
    }

    @Override
    public void loadSecondaryList(String locationSearchKey) {
        // The secondary load pairs viewEvent with the by-sport lookup.
        dataSource.viewEvent(locationSearchKey)
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(input -> onSuccessItemsBySec((Integer) input),
                        throwable -> onErrorItemsBySec((Throwable) throwable));
    }

    @Override
    public void loadPrimaryList(String locationSearchKey) {
        // The primary load pairs shareEvent with the by-category lookup.
        dataSource.shareEvent(locationSearchKey)
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(input -> onSuccessItemsByPrim((Integer) input),
                        throwable -> onErrorItemsByPrim((Throwable) throwable));

    }

    @Override
    public void loadTertiaryList(String locationSearchKey) {
        // The tertiary load pairs registerEvent with the by-group lookup.
        dataSource.registerEvent(locationSearchKey)
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(input -> onSuccessItemsByThird((Integer) input), t -> onErrorItemsByThird((Throwable) t));
    }
}
