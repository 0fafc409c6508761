/*
 * Wraps each added tab's view in a touch listener that asks the TabSwitchListener when the finger
 * lifts. A refusal consumes that lift, so the tab's own click never runs; an approval, or no
 * listener at all, lets the touch through to the tab unchanged.
 */
package com.pelvivio.aps.runner.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Material's TabLayout whose tab taps can be refused: a TabSwitchListener answers whether a
 * tapped tab may be selected.
 */
public class TabLayout extends com.google.android.material.tabs.TabLayout {

    public interface TabSwitchListener {
        boolean onTabSwitch(int position);
    }

    private TabSwitchListener tabSwitchListener;

    public TabLayout(Context context) {
        super(context);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTabSwitchListener(TabSwitchListener listener) {
        this.tabSwitchListener = listener;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void addTab(Tab tab, int position, boolean setSelected) {
        super.addTab(tab, position, setSelected);
        View tabView = tab.view;
        tabView.setOnTouchListener((view, event) -> {
            // Only ACTION_UP is checked, so down and move still reach the tab view; getPosition is
            // read at lift time, so tabs added or removed later don't skew it.
            if (event.getActionMasked() == MotionEvent.ACTION_UP && tabSwitchListener != null
                    && !tabSwitchListener.onTabSwitch(tab.getPosition())) {
                // The consumed up never reaches the tab's own handling, so the pressed look left
                // by the down is cleared here.
                view.setPressed(false);
                return true;
            }
            return false;
        });
    }
}
