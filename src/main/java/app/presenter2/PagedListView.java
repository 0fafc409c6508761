/*
 * View fed by PagedListPresenter: clearing, page items, busy state and errors.
 */
package app.presenter2;

import java.util.List;

import app.presenter.LoadingView;

public interface PagedListView extends LoadingView {
    void showItems(List items);
    void showError(Throwable t);
    void clearItems();
}
