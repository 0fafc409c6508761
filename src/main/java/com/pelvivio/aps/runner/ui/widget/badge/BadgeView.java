/*
 * Renders one badge as an icon, a name and an optional count label, driven entirely by setBadge.
 * The count decides the look: zero or less dims the icon and hides the label, exactly one shows
 * the icon at full strength with no label, and above one also shows the number, capped at "99+".
 */
package com.pelvivio.aps.runner.ui.widget.badge;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.badge.BadgeResources;

import com.pelvivio.aps.tenk.R;
import com.pelvivio.runner.dataset.badge.Badge;

public class BadgeView extends LinearLayout {

    private ImageView iconView;
    private TextView nameView;
    private TextView countView;

    private Badge badge;


    public BadgeView(Context context) {
        this(context, null);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BadgeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        inflate(context, R.layout.widget_badge_view, this);
        iconView = findViewById(R.id.iv_badge);
        nameView = findViewById(R.id.tv_badge_name);
        countView = findViewById(R.id.tv_badge_count);
        // The label starts hidden so an unbound view shows no stale count.
        countView.setVisibility(GONE);
    }

    private void refresh() {
        nameView.setText(badge.getName());
        // The icon name from the badge is mapped to a drawable resource id through BadgeResources
        // before it is shown.
        int iconResId = BadgeResources.resolveDrawableId(getContext(), badge.getIcon());
        iconView.setImageResource(iconResId);
        // Example: a count of 1 gives a full-strength icon and no label, 5 shows "5", and 150
        // shows "99+".
        if (badge.getCount() > 0) {
            if (badge.getCount() > 1) {
                countView.setVisibility(VISIBLE);
                String count = String.valueOf(badge.getCount());
                if (badge.getCount() > 99) {
                    count = "99+";
                }
                countView.setText(count);
            } else {
                countView.setVisibility(GONE);
            }
            // The alpha is set back explicitly because a reused view may still be dimmed from an
            // earlier unearned badge.
            iconView.setAlpha(1f);
        } else {
            // Badge not earned yet: dim the icon
            countView.setVisibility(GONE);
            iconView.setAlpha(0.4f);
        }
    }

    public void setBadge(Badge badge) {
        this.badge = badge;
        refresh();
    }

}
