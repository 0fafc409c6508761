/*
 * Loads a catalog in pages of 10 for a PagedListView, treating page index 1 as a fresh start that
 * clears the list and shows a busy indicator. Each page request runs on the io scheduler, and its
 * items reach showItems on the main thread. The page index is passed as the key to putDisposable.
 */
package app.presenter2;

import app.data.CatalogService;
import app.presenter.BasePresenter;

import io.reactivex.rxjava3.disposables.Disposable;

import java.util.List;

public class PagedListPresenter extends BasePresenter {
    protected CatalogService dataService = new CatalogService();

    private void onPageLoaded(int index, List items) {
        if (view != null) {
            ((PagedListView) view).showItems(items);
            // Only the first page turned busy on, so only its arrival turns busy off.
            if (index == 1) {
                ((PagedListView) view).setBusy(false);
            }
        }
    }

    private void onPageError(Throwable t) {
        if (view != null) {
            ((PagedListView) view).showError(t);
        }
    }

    public void loadPage(int index) {
        if (index == 1 && view != null) {
            // If it's the first page then there is no data, must show busy indicator now.
            ((PagedListView) view).clearItems();
            ((PagedListView) view).setBusy(true);
        }
        // Fetch the page at the given index.
        Disposable disposable = dataService.fetchCatalogPage(index, 10)
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(items -> onPageLoaded(index, (List) items), t -> onPageError((Throwable) t));
        putDisposable(index, disposable);
    }
}
