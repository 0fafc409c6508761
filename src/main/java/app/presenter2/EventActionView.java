/*
 * Callbacks that EventAccessPresenter drives: a checking state, then a granted, denied or error
 * result, or showOffline when there is no network.
 */
package app.presenter2;

import com.pelvivio.as3client.domain.Event;

import app.presenter.PresenterView;

public interface EventActionView extends PresenterView {
    void showError(Event event);
    void showAccessChecking(Event event);
    void showAccessGranted(Event event);
    void showPurchaseChecking(Event event);
    void showPurchaseGranted(Event event);
    void showPurchaseDenied(Event event);
    void showOffline();
}
