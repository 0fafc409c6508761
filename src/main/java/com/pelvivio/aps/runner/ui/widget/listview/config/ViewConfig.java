package com.pelvivio.aps.runner.ui.widget.listview.config;

/**
 * The layout of one view type (layer) of a list.
 */
public class ViewConfig {
    private final int layer;
    private final int layoutId;

    public ViewConfig(int layer, int layoutId) {
        this.layer = layer;
        this.layoutId = layoutId;
    }

    public int getLayoutId() {
        return layoutId;
    }
}
