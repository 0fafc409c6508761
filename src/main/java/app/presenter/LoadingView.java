package app.presenter;

/**
 * A presenter view that can show or hide a busy state.
 */
public interface LoadingView extends PresenterView {
    void setBusy(boolean isBusy);
}
