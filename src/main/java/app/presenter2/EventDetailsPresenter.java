/*
 * Loads full details for an event and shows them on an EventDetailsView. loadEventDetails
 * validates the asset id and the network, marks the view busy and runs EventService.sendEvent off
 * the main thread. Success clears busy and shows the event and its favorite flag; failure clears
 * busy and shows the throwable. Only one load is tracked at a time, through the inherited
 * disposable field.
 */
package app.presenter2;

import android.text.TextUtils;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.runner.exception.app.RunnerParameterIncompleteException;
import com.pelvivio.aps.runner.exception.network.RunnerNetworkUnavailableException;
import com.pelvivio.as3client.domain.Event;
import com.pelvivio.runner.pojo.EventDetails;

import app.data.EventService;
import app.presenter.BasePresenter;

public class EventDetailsPresenter extends BasePresenter {
    EventService detailsService = new EventService();

    /**
     * eventDetails is read without checks, so a null emission would throw here after busy is
     * cleared.
     */
    private void onDetailsLoaded(EventDetails eventDetails) {
        if (view != null) {
            if (view != null) {
                ((EventDetailsView) view).setBusy(false);
            }
            ((EventDetailsView) view).showEvent(eventDetails.getEvent());
            ((EventDetailsView) view).setFavorite(eventDetails.isFavorite());
        }
    }

    private void onDetailsError(Throwable t) {
        if (view != null) {
            ((EventDetailsView) view).setBusy(false);
        }
        if (view != null) {
            ((EventDetailsView) view).showError(t);
        }
    }

    public void loadEventDetails(Event event) {
        // A missing asset id and the offline case report typed exceptions through showError
        // instead of issuing a request. Neither case touches the busy state.
        if (event != null && !TextUtils.isEmpty(event.getAssetId())) {
            if (RunnerAndroidApplication.isNetworkAvailable()) {
                if (view != null) {
                    ((EventDetailsView) view).setBusy(true);
                }
                // Disposes any earlier load before overwriting the single disposable field.
                if (disposable != null) {
                    // Without this, a slower earlier response could arrive after the newer one and
                    // show stale details.
                    disposable.dispose();
                }
                disposable = detailsService.sendEvent(event)
                        .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(eventDetails -> onDetailsLoaded((EventDetails) eventDetails),
                                t -> onDetailsError((Throwable) t));
            } else if (view != null) {
                ((EventDetailsView) view).showError(new RunnerNetworkUnavailableException());
            }
        } else if (view != null) {
            ((EventDetailsView) view).showError(
                    new RunnerParameterIncompleteException("Miss assetId"));
        }
    }
}
