/*
 * List view that listens to its own scrolling and adds a loading footer once the last adapter item
 * comes into view. A load counts as finished when the adapter count changes. At that point the
 * footer is removed, so reaching the end again adds it once more. The footer added is whatever
 * view setLoadingView last inflated.
 */
package com.pelvivio.aps.runner.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

public class EndlessListView extends ListView implements AbsListView.OnScrollListener {
    private BaseAdapter adapter;
    private View loadingView;

    private boolean loading;

    private boolean canLoadMore = true;

    /**
     * Adapter count from the previous non-empty scroll callback, compared with the new count to
     * spot added or removed items.
     */
    private int lastCount = 0;

    public EndlessListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The adapter is kept as a BaseAdapter for the count checks in onScroll; any other
        // ListAdapter throws before anything is set.
        if (!(adapter instanceof BaseAdapter)) {
            throw new RuntimeException("Only accept BaseAdapter");
        }

        super.setAdapter(adapter);
        this.adapter = ((BaseAdapter) adapter);
    }

    public EndlessListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOnScrollListener(this);
    }

    public void setLoadingView(int loadingViewResId) {
        LayoutInflater li = (LayoutInflater) super.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        loadingView = li.inflate(loadingViewResId, null);
    }

    public void setEndlessListener(EndlessListener listener) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (adapter == null) {
            return;
        }

        int count = adapter.getCount();

        // A shrinking count, for example a list reloaded from 20 items to 10, turns loading back
        // on.
        if (count < lastCount) {
            canLoadMore = true;
        }

        // A new count while loading ends that load: the footer goes and the next end loads again.
        if (loading && count != lastCount) {
            removeFooterView(loadingView);
            loading = false;
        }

        // An empty list neither records its count nor adds a footer.
        if (count == 0) {
            return;
        }

        lastCount = count;

        // Example: with 20 items, first visible 15 and 5 visible, 15+5 >= 20, so the footer is
        // added and loading stays true until the count changes.
        if (canLoadMore && firstVisibleItem + visibleItemCount >= count && !loading) {
            addFooterView(loadingView);
            loading = true;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }


    public interface EndlessListener {

    }
}
