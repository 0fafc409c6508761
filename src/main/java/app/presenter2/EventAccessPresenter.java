/*
 * Checks, for an EventActionView, whether an event can be accessed or purchased. Each public check
 * validates the event's asset id and the network state and tells the view a check is under way. It
 * then runs a CatalogService call on the io scheduler and delivers the Boolean outcome on the
 * Android main thread to a private handler, which picks the matching view method. The subscription
 * goes to putDisposable with the asset id as key. Every view call is guarded by a null check,
 * because the view may be absent when a result arrives.
 */
package app.presenter2;

import android.text.TextUtils;

import app.data.CatalogService;
import app.presenter.BasePresenter;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.as3client.domain.Event;

import io.reactivex.rxjava3.disposables.Disposable;

public class EventAccessPresenter extends BasePresenter {
    protected CatalogService service = new CatalogService();

    /**
     * A true result grants access. False is reported through showError, the same path as a failed
     * request.
     */
    private void onAccessResult(Event value, Boolean access) {
        if (view != null) {
            if (access) {
                ((EventActionView) view).showAccessGranted(value);
            } else {
                ((EventActionView) view).showError(value);
            }
        }
    }

    /**
     * The throwable is not inspected, so any failure reaches the view the same way as a denied
     * access.
     */
    private void onAccessError(Event value, Throwable t) {
        if (view != null) {
            ((EventActionView) view).showError(value);
        }
    }

    /**
     * Mirrors the access handlers but uses the purchase view methods; denial and failure both end
     * in showPurchaseDenied.
     */
    private void onPurchaseResult(Event value, Boolean access) {
        if (view != null) {
            if (access) {
                ((EventActionView) view).showPurchaseGranted(value);
            } else {
                ((EventActionView) view).showPurchaseDenied(value);
            }
        }
    }

    private void onPurchaseError(Event value, Throwable t) {
        if (view != null) {
            ((EventActionView) view).showPurchaseDenied(value);
        }
    }

    public void checkEventAccess(Event event) {
        // A null event, or one with an empty asset id, goes straight to showError, which may then
        // receive null. No request is made while offline; the view gets showOffline instead.
        if (event != null && !TextUtils.isEmpty(event.getAssetId())) {
            if (RunnerAndroidApplication.isNetworkAvailable()) {
                if (view != null) {
                    ((EventActionView) view).showAccessChecking(event);
                }
                // Take asset id from the event.
                String assetId = event.getAssetId();
                // The lambdas capture event, so each handler reports against the event that
                // started this check.
                Disposable disposable = service.fetchCatalog(assetId)
                        .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                        // Process response.
                        .subscribe(aBoolean -> onAccessResult(event, (Boolean) aBoolean),
                                throwable -> onAccessError(event, (Throwable) throwable));
                // Store subscription under the asset id.
                putDisposable(assetId, disposable);
            } else if (view != null) {
                ((EventActionView) view).showOffline();
            }
        } else if (view != null) {
            ((EventActionView) view).showError(event);
        }
    }

    public void checkEventPurchase(Event event) {
        // Same guards and flow as checkEventAccess, but calls searchCatalog and the purchase view
        // methods. Both checks pass the same asset id to putDisposable, so an access check and a
        // purchase check for one event share that key.
        if (event != null && !TextUtils.isEmpty(event.getAssetId())) {
            if (RunnerAndroidApplication.isNetworkAvailable()) {
                if (view != null) {
                    ((EventActionView) view).showPurchaseChecking(event);
                }
                // Take asset id from the event.
                String assetId = event.getAssetId();
                Disposable disposable = service.searchCatalog(assetId)
                                                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                                                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                                                // Process response.
                                                .subscribe(aBoolean -> onPurchaseResult(event,
                                                        (Boolean) aBoolean),
                                                        throwable -> onPurchaseError(event,
                                                                (Throwable) throwable));
                // Store subscription under the asset id.
                putDisposable(assetId, disposable);
            } else if (view != null) {
                ((EventActionView) view).showOffline();
            }
        } else if (view != null) {
            ((EventActionView) view).showError(event);
        }
    }
}
