package com.pelvivio.aps.runner.ui.widget.listview.config;

/**
 * A decoration layer: one decoration row after every frequency data rows (0: none).
 */
public class DecorationViewConfig extends ViewConfig {
    private final int frequency;

    public DecorationViewConfig(int layer, int frequency, int layoutId) {
        super(layer, layoutId);
        this.frequency = frequency;
    }

    public int getFrequency() {
        return frequency;
    }
}
