/*
 * Base activity that owns a PresenterManager for attaching presenters to views, and offers a
 * network check. The manager is created in onCreate, so registerListener and unregisterListener
 * must be called only after that. onDestroy detaches all views before the base teardown runs.
 */
package com.pelvivio.aps.runner.ui.view;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.presenter.BasePresenter;
import app.presenter.PresenterManager;
import app.presenter.PresenterView;

public class BindActivity extends AppCompatActivity {
    private PresenterManager connectivityHelper;

    public void registerListener(BasePresenter presenter, PresenterView view) {
        // A null presenter is ignored here, while unregisterListener passes its argument through
        // unchecked.
        if (presenter != null) {
            connectivityHelper.attachPresenter(presenter, view);
        }
    }

    protected boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // True only when an active network exists and reports itself both available and connected;
        // no active network gives false.
        return !(info == null || !info.isAvailable() || !info.isConnected());
    }

    public void unregisterListener(BasePresenter presenter) {
        connectivityHelper.detachPresenter(presenter);
    }
    @SuppressWarnings({"WeakerAccess"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        connectivityHelper = new PresenterManager();
    }
    @Override
    public void onDestroy() {
        connectivityHelper.detachAllViews();
        super.onDestroy();
    }
}
