/*
 * Receives from the list presenter either the loaded items or the failure.
 */
package app.list;

import java.util.List;

import app.presenter.PresenterView;

public interface ItemListView extends PresenterView {
    void showItems(List items);
    void showError(Throwable throwable);
}
