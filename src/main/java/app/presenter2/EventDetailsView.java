/*
 * Display side of EventDetailsPresenter: busy state, the loaded event, the favorite flag and
 * errors.
 */
package app.presenter2;

import com.pelvivio.as3client.domain.Event;

import app.presenter.LoadingView;

public interface EventDetailsView extends LoadingView {
    void showError(Throwable t);
    void setFavorite(boolean favorite);
    void showEvent(Event event);
}
