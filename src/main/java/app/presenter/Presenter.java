package app.presenter;

/**
 * Lifecycle: attachView and detachView may repeat, and destroy releases everything.
 */
public interface Presenter {
    void attachView(PresenterView presenterView);
    void detachView();
    void destroy();
}
