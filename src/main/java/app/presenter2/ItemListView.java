/*
 * View fed by ItemListPresenter: showItems gets a badge list, or null on failure.
 */
package app.presenter2;

import java.util.List;

import app.presenter.PresenterView;

public interface ItemListView extends PresenterView {
    void showItems(List items);
}
