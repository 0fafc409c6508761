/*
 * Hosts a row of bottom navigation tabs built from TabInfo descriptors and keeps exactly one of
 * them selected. setItems removes the old views, creates and binds one BottomTabItem per
 * descriptor, adds each with equal weight and selects the tab at selectedIndex. Clicks update
 * selectedIndex, redraw every tab's state and report the clicked tab's id to the
 * TabSelectListener. The selected position can be saved to and restored from a Bundle under one
 * shared key, and restoreState must run before setItems for the restored position to be used when
 * the tabs are built.
 */
package com.pelvivio.aps.runner.ui.widget.bottomTabs;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

public class BottomTabLayout extends LinearLayout {

    Context context;

    /**
     * Both params have zero width and weight 1, so every tab gets an equal share of the row; large
     * tabs fill the full height while normal tabs wrap their content and sit at the bottom.
     */
    LayoutParams normalParams;
    LayoutParams largeParams;
    BottomTabItem[] tabs;
    /**
     * Position in the tabs array rather than a tab id; restoreState can set it before any tabs
     * exist.
     */
    int selectedIndex = 0;

    TabSelectListener tabSelectListener;

    public interface TabSelectListener {
        void onTabSelected(int tabId);
    }

    public static class TabInfo {
        int tabId;
        int iconRes;
        int selectedIconRes;
        int titleRes;
        boolean large = false;

        public TabInfo(int tabId, int iconRes, int selectedIconRes, int titleRes, boolean large) {
            this.tabId = tabId;
            this.iconRes = iconRes;
            this.selectedIconRes = selectedIconRes;
            this.titleRes = titleRes;
            this.large = large;
        }

        /**
         * Leaves large at false, giving a normal tab.
         */
        public TabInfo(int tabId, int iconRes, int selectedIconRes, int titleRes) {
            this.tabId = tabId;
            this.iconRes = iconRes;
            this.selectedIconRes = selectedIconRes;
            this.titleRes = titleRes;
        }
    }

    public BottomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BottomTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private BottomTabItem[] createItems(TabInfo [] tabs) {
        // A null array is treated as empty, giving no tabs.
        if (tabs == null) tabs = new TabInfo[0];
        BottomTabItem [] newTabs = new BottomTabItem[tabs.length];
        for (int i = 0; i < tabs.length; i++) {
            BottomTabItem tab = new BottomTabItem(context);
            TabInfo tabInfo = tabs[i];
            tab.bind(tabInfo.tabId, tabInfo.iconRes, tabInfo.selectedIconRes, tabInfo.titleRes, tabInfo.large);
            newTabs[i] = tab;
        }
        return newTabs;
    }

    private void init(Context context) {
        this.context = context;

        normalParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        largeParams = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);

        setGravity(Gravity.BOTTOM);
    }

    private void onTabClick(int position, View v) {
        selectedIndex = position;
        selectTab(position);
        // The listener is given the tab's id, not its position; e.g. clicking position 2 of tabs
        // with ids 10, 20 and 30 reports 30.
        if (tabSelectListener != null) tabSelectListener.onTabSelected(tabs[position].tabId);
    }

    private void onTabItemSelected(BottomTabItem item) {

    }

    private void selectTab(int position) {
        if (tabs != null) {
            // Example: with 3 tabs, a restored position of 3 throws here; with no tabs even
            // position 0 throws.
            if (tabs.length <= position || position < 0) {
                throw new IndexOutOfBoundsException("Size is: " + tabs.length + " position is: " + position);
            }
            for (int i = 0; i < tabs.length; i++) {
                if (i == position) {
                    tabs[i].setSelected(true);
                    selectedIndex = position;
                    onTabItemSelected(tabs[i]);
                } else {
                    tabs[i].setSelected(false);
                }
            }
        }
    }

    private void buildTabs() {
        for (int i = 0; i < tabs.length; i++) {
            if (tabs[i].large) {
                addView(tabs[i], largeParams);
            } else {
                addView(tabs[i], normalParams);
            }
            int position = i;
            // position is copied into a final local so each listener keeps its own index.
            tabs[i].setOnClickListener(view -> onTabClick(position, view));
        }
        // Applies the selection only after all tabs are added, using the restored or previous
        // selectedIndex.
        selectTab(selectedIndex);
    }

    public void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            selectedIndex = savedInstanceState.getInt("STATE_CURRENT_SELECTED_TAB", 0);
        }
    }

    public void saveState(Bundle bundle) {
        bundle.putInt("STATE_CURRENT_SELECTED_TAB", selectedIndex);
    }

    public int getCurrentTabId() {
        // Needs tabs to be set; selectedIndex indexes the array directly.
        return tabs[selectedIndex].tabId;
    }

    public int getCurrentTabPosition() {
        return selectedIndex;
    }

    /**
     * Compares ids, not positions; an id that matches no tab deselects every tab and leaves
     * selectedIndex as it was. It does not call the listener.
     */
    public void selectTabById(int tabId) {
        if (tabs != null) {
            int i = 0;
            for (BottomTabItem tab : tabs) {
                if (tab.tabId == tabId) {
                    tab.setSelected(true);
                    onTabItemSelected(tab);
                    // If several tabs share the id, all are shown selected and the last match's
                    // position is kept.
                    selectedIndex =i;
                } else {
                    tab.setSelected(false);
                }
                i++;
            }
        }
    }

    // Re-applies each tab's current selection state to refresh its colors
    public void refreshSelection() {
        // Requires setItems to have run, since it loops over the tabs array.
        for (BottomTabItem tab : tabs) {
            tab.setSelected(tab.isSelected());
        }
    }

    public void setItems(TabInfo [] items) {
        // Removes the old views first so calling setItems again replaces the row rather than
        // adding to it.
        removeAllViews();
        tabs = createItems(items);
        buildTabs();
    }

    public void setTabItemClickListener(TabSelectListener listener) {
        tabSelectListener = listener;
        // Registering a listener at once reports the current tab's id, so the caller can show
        // matching content without waiting for a click.
        if (tabSelectListener != null && tabs != null && tabs.length > 0) {
            tabSelectListener.onTabSelected(tabs[selectedIndex].tabId);
        }
    }

}
