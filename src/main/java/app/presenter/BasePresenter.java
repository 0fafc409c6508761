package app.presenter;

import io.reactivex.rxjava3.disposables.Disposable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Base UI Presenter
 */
public abstract class BasePresenter implements Presenter {
    /**
     * Null whenever no view is attached. Subclasses must check for null before calling it.
     */
    protected PresenterView view;
    protected Disposable disposable;
    protected Map disposables;

    /**
     * Putting under an existing key replaces the earlier entry, and disposeAll no longer reaches
     * the replaced one.
     */
    protected void putDisposable(Object obj, Disposable disposable) {
        if (disposables == null)
            disposables = new HashMap();

        disposables.put(obj, disposable);
    }

    /**
     * Can be called repeatedly. Null entries and already disposed ones are skipped, and the map is
     * kept, not cleared.
     */
    public void disposeAll() {
        if ((disposable != null) && (!disposable.isDisposed()))
            disposable.dispose();

        if (disposables == null)
            return;

        if (disposables.size() > 0) {
            Iterator iter = disposables.entrySet().iterator();

            while (iter.hasNext()) {
                Map.Entry pairs = (Map.Entry) iter.next();
                Disposable dis = (Disposable) pairs.getValue();
                if (dis == null)
                    continue;

                if (!dis.isDisposed())
                    dis.dispose();
            }
        }
    }

    @Override
    public void detachView() {
        view = null;
    }

    @Override
    public void attachView(PresenterView presenterView) {
        view = presenterView;
    }

    @Override
    public void destroy() {
        // The view is detached before disposing, then both references are dropped. A later
        // putDisposable creates a new map.
        detachView();
        disposeAll();
        disposable = null;
        disposables = null;
    }
}
