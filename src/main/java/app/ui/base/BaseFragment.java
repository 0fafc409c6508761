/*
 * Base fragment that owns a PresenterManager for its whole life: the manager is created in
 * onCreate, its views are detached when the fragment's view is destroyed, and all its presenters
 * are destroyed in onDestroy.
 */
package app.ui.base;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.presenter.BasePresenter;
import app.presenter.PresenterManager;
import app.presenter.PresenterView;

import com.pelvivio.runner.dataset.badge.ServerBadgeConverter;

public abstract class BaseFragment extends Fragment {

    private ServerBadgeConverter mapper;
    private PresenterManager mgr;

    /**
     * Only valid after onCreate, since the manager is null before then; a null presenter is
     * ignored.
     */
    public void attachView(BasePresenter presenter, PresenterView view) {
        if (presenter != null) {
            mgr.attachPresenter(presenter, view);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mgr = new PresenterManager();
        mapper = new ServerBadgeConverter();
    }

    @Override
    public void onDestroy() {
        // Presenters are destroyed before the superclass tears the fragment down.
        mgr.destroyAll();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only views are detached here; the presenters stay in the manager until onDestroy.
        mgr.detachAllViews();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
