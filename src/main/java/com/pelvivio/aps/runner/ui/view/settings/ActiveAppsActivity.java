/*
 * Lists other apps fetched by an ItemListPresenter, showing a name, a short description and a
 * network-loaded icon in each row. Tapping a row opens that app's detail page through an
 * ACTION_VIEW intent. The presenter is registered with this activity as its view in onCreate and
 * unregistered in onDestroy. On each resume, items the presenter already holds are shown;
 * otherwise a load is started if the network is up. Both showItems and showError dismiss the
 * progress bar and rebuild the adapter from whatever items the presenter holds.
 */
package com.pelvivio.aps.runner.ui.view.settings;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.data.AppItem;
import app.list.ItemListPresenter;
import app.list.ItemListView;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.runner.ui.view.base.RunnerCompatBaseActivity;
import com.pelvivio.aps.runner.ui.widget.AnimatedNetworkImageView;
import com.pelvivio.aps.runner.ui.widget.TransparentActionBar;
import com.pelvivio.aps.tenk.R;

import com.android.volley.toolbox.ImageLoader;

import java.util.List;

public class ActiveAppsActivity  extends RunnerCompatBaseActivity implements ItemListView {
    private ItemListPresenter appsStore;
    private ListView appsList;
    private AppsAdapter appsAdapter;
    private ImageLoader imageLoader;

    public static void start(Context from) {
        Intent activeApps = new Intent(from, ActiveAppsActivity.class);
        from.startActivity(activeApps);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.active_apps_layout);
        setTrainerBackground(null);
        appsList = (ListView) findViewById(R.id.listViewActiveApps);
        imageLoader = RunnerAndroidApplication.getInstance().getImageLoader();

        // handle some additional actionbar items
        TransparentActionBar actionBar = (TransparentActionBar) findViewById(R.id.transparentActionBar);
        if (actionBar != null) {
            actionBar.setLabelResource(R.string.settings_other_apps_label, true);
            actionBar.refresh();
        }

        appsStore = new ItemListPresenter();
        registerListener(appsStore, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterListener(appsStore);
    }

    @Override
    public void onPause() {
        super.onPause();
        showLoadingDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Items already held by the presenter are shown again without issuing a new request.
        if (appsStore.getItems() != null && appsStore.getItems().size() > 0) {
            showApps();
        } else {
            loadApps();
        }
    }


    private void loadApps() {
        // When offline, only a toast is shown: no load is attempted and no progress bar appears.
        if (!isNetworkAvailable()) {
            Toast.makeText(this, getString(R.string.network_offline), Toast.LENGTH_SHORT).show();
            return;
        }
        appsStore.loadItems();
        showProgressBar();
    }

    private void showApps() {
        // A new adapter is built each time from the presenter's current list, and it also serves
        // as the row click listener.
        appsAdapter = new AppsAdapter(this, R.layout.active_app_item_layout, appsStore.getItems());
        appsList.setAdapter(appsAdapter);
        appsList.setOnItemClickListener(appsAdapter);
    }

    @Override
    public void showItems(List items) {
        dismissProgress();
        showApps();
    }

    @Override
    public void showError(Throwable throwable) {
        dismissProgress();
        showApps();
    }

    /**
     * Static accessor that lets the inner adapter reach the activity's image loader.
     */
    static ImageLoader getImageLoader(ActiveAppsActivity app) {
        return app.imageLoader;
    }

    /**
     * Caches a row's views in the row's tag, so recycled rows skip the findViewById lookups.
     */
    private static class ViewHolder {
        TextView nameView;
        TextView descView;
        AnimatedNetworkImageView iconView;
    }

    private class AppsAdapter extends ArrayAdapter implements AdapterView.OnItemClickListener {
        public AppsAdapter(Context context, int textViewResourceId, List objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getView( int position,  View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            }

            // A recycled view without a ViewHolder tag is handled like a missing view, and a fresh
            // row is inflated.
            if (convertView == null || holder == null) {
                LayoutInflater inflater = getLayoutInflater();
                convertView = inflater.inflate(R.layout.active_app_item_layout, parent, false);
                holder = new ViewHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.textViewAppName);
                holder.descView = (TextView) convertView.findViewById(R.id.textViewAppDesc);
                holder.iconView = (AnimatedNetworkImageView) convertView.findViewById(R.id.imageViewAppIcon);
                convertView.setTag(holder);
            }

            AppItem item = (AppItem) getItem(position);
            holder.nameView.setText(item.getAppName());
            holder.descView.setText(item.getShortDesc());
            // The item's icon path is appended to the application base URL, and the shared image
            // loader fetches it.
            holder.iconView.setImageUrl(RunnerAndroidApplication.getBaseUrl() + item.getIconUrl(),  getImageLoader(ActiveAppsActivity.this));
            return convertView;
        }

        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            final int pos = position;
            AppItem item = (AppItem) getItem(pos);
            Intent i = new Intent(Intent.ACTION_VIEW);
            // The detail page URI is the string resource value followed by the app id.
            i.setData(Uri.parse(getString(R.string.active_app_detail_page) + item.getAppId()));
            startActivity(i);
        }
    }
}
