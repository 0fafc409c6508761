/*
 * Loads the app list off the UI thread and hands it to the attached ItemListView, keeping a copy
 * for later reads. loadItems starts the chain. Then onItemsLoaded or onLoadFailed runs on the UI
 * scheduler and sets items before the view is told.
 */
package app.list;

import java.util.ArrayList;
import java.util.List;

import app.background.BackgroundSchedulers;
import app.data.AppItem;
import app.presenter.BasePresenter;
import app.ui.UiSchedulers;

public class ItemListPresenter extends BasePresenter {
    
    private List items;

    private void onItemsLoaded(List items) {
        this.items = new ArrayList<>(items);
        final ItemListView view = (ItemListView) this.view;
        view.showItems(items);
    }
    
    private void onLoadFailed(Throwable throwable) {
        this.items = new ArrayList<>();
        ((ItemListView) this.view).showError(throwable);
    }
    
    /**
     * Null until a load has finished; after a failure it is an empty list.
     */
    public List getItems() {
        return items;
    }
    
    public void loadItems() {
        disposable = AppItem.fetchApps()
                .subscribeOn(BackgroundSchedulers.background())
                .observeOn(UiSchedulers.ui())
                .subscribe(
                        this::onItemsLoaded,
                        this::onLoadFailed
                );
    }
}
