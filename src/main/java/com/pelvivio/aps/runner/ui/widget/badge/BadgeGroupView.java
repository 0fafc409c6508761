/*
 * Shows one badge group as a title above a grid of badge cells, and opens a badge's detail screen
 * when its cell is tapped. The caller passes the group through setBadgeGroup, which clears the
 * grid and builds one BadgeView per badge, with every cell the same fixed size. The username is
 * kept in a field and read only when a cell is clicked, so setUsername may come before or after
 * setBadgeGroup.
 */
package com.pelvivio.aps.runner.ui.widget.badge;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvivio.aps.runner.ui.view.badge.ShowBadgeActivity;
import com.pelvivio.aps.tenk.R;
import com.pelvivio.runner.dataset.badge.Badge;
import com.pelvivio.runner.dataset.badge.BadgeGroup;

import app.utils.DensityUtils;

public class BadgeGroupView extends LinearLayout {

    private TextView titleView;
    private GridLayout badgesLayout;

    private String username;
    private BadgeGroup badgeGroup;

    public BadgeGroupView(Context context) {
        this(context, null);
    }

    public BadgeGroupView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BadgeGroupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Reads the username field at click time, so the launch uses whatever value setUsername stored
     * last.
     */
    private void openBadge(Badge badge) {
        ShowBadgeActivity.launch(getContext(), badge, username);
    }

    private BadgeView createBadgeView(Badge badge) {
        BadgeView badgeView = new BadgeView(getContext());
        badgeView.setBadge(badge);
        return badgeView;
    }

    private void initViews(Context context) {
        inflate(context, R.layout.widget_badge_group, this);
        titleView = findViewById(R.id.tv_group_name);
        badgesLayout = findViewById(R.id.layout_badges);
    }

    private void onBadgeClick(Badge badge, View v) {
        openBadge(badge);
    }

    private void populateBadges() {
        titleView.setText(badgeGroup.getGroupName());
        // Three badges per row, each cell 126dp high
        final int w = DensityUtils.getScreenWidth() / 3;
        final int h = DensityUtils.dpToPx(126);
        // Clearing first makes repeated setBadgeGroup calls replace the grid instead of adding to
        // it.
        badgesLayout.removeAllViews();
        for (Badge badge : badgeGroup.getBadges()) {
            View badgeView = createBadgeView(badge);
            // The lambda captures this loop's badge, so each cell opens its own badge.
            badgeView.setOnClickListener(v -> onBadgeClick(badge, v));
            badgesLayout.addView(badgeView, w, h);
        }
    }

    /**
     * The group must not be null, because populateBadges reads its name and badges straight away.
     */
    public void setBadgeGroup(BadgeGroup badgeGroup) {
        this.badgeGroup = badgeGroup;
        populateBadges();
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
