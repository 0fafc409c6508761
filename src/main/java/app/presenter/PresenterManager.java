package app.presenter;

import java.util.HashMap;

/**
 * Presenters are keyed by class name, so at most one instance per presenter class is kept.
 */
public class PresenterManager {
    private HashMap presenters;

    public PresenterManager() {
        presenters = new HashMap();
    }

    public void attachPresenter(BasePresenter presenter, PresenterView presenterView) {
        if (presenters == null)
            presenters = new HashMap();

        final String className = presenter.getClass().getName();
        // If one of the same class is already stored, the new instance is discarded and the stored
        // one gets the view.
        if (presenters.containsKey(className)) {
            ((BasePresenter) presenters.get(className)).attachView(presenterView);
        } else {
            presenters.put(className, presenter);
            presenter.attachView(presenterView);
        }
    }

    public void destroyAll() {
        if ((presenters != null) && (!presenters.isEmpty())) {
            for (Object value : presenters.values()) {
                BasePresenter presenter = (BasePresenter) value;
                presenter.detachView();
                presenter.destroy();
            }

            presenters.clear();
        }

        // After this call the map is null, and attachPresenter recreates it on next use.
        presenters = null;
    }

    public void detachPresenter(BasePresenter presenter) {
        String clsName = presenter.getClass().getName();
        // Detaches the stored presenter of the same class, which need not be the instance passed
        // in.
        if ((presenters != null) && (presenters.containsKey(clsName))) {
            ((BasePresenter) presenters.get(clsName)).detachView();
        }
    }

    public void detachAllViews() {
        if ((presenters != null) && (!presenters.isEmpty())) {
            for (Object value : presenters.values()) {
                ((BasePresenter) value).detachView();
            }
        }
    }
}
