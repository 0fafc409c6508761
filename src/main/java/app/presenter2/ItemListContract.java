/*
 * Three list loads, each driven by a location search key string.
 */
package app.presenter2;

import app.presenter.Presenter;

public interface ItemListContract extends Presenter {
    void loadSecondaryList(String locationSearchKey);
    void loadPrimaryList(String locationSearchKey);
    void loadTertiaryList(String locationSearchKey);
}
