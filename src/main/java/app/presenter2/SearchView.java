/*
 * Display side of SearchPresenter: the loading flag, errors and result lists.
 */
package app.presenter2;

import java.util.ArrayList;

import app.presenter.PresenterView;

public interface SearchView extends PresenterView {
    void setLoading(boolean loading);

    void showError(Exception e);

    void showResults(ArrayList results);
}
