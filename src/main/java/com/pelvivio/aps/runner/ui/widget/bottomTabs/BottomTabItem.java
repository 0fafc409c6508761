/*
 * Builds one bottom navigation tab: an icon, a title, and a round background used only by large
 * tabs. bind stores the tab's id, icons and size and sets up the layout; the selected look is
 * applied only through setSelected, which BottomTabLayout calls after binding and on every click.
 * The selected state tints the selected icon and the title with the app's highlight color, and the
 * unselected state shows the plain icon with a semi-transparent white title. The fields have
 * package access because BottomTabLayout reads tabId and large directly.
 */
package com.pelvivio.aps.runner.ui.widget.bottomTabs;

import app.ui.UiUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvivio.aps.tenk.R;

import app.utils.BitmapTinter;

import androidx.core.content.ContextCompat;

/**
 * Package-private, so it is created and laid out only by BottomTabLayout in this package.
 */
class BottomTabItem extends RelativeLayout {

    Context context;
    /**
     * Id reported to the tab listener; set by bind and read by BottomTabLayout when a tab is
     * clicked or selected by id.
     */
    int tabId = 0;
    /**
     * Chooses between the large and normal layout params in BottomTabLayout and the large or
     * normal look in bind.
     */
    boolean large = false;
    int iconRes = 0;
    int selectedIconRes = 0;
    int bubbleCount = 0;

    ImageView iconView;
    TextView titleView;
    TextView bubbleView;
    View bubbleLayout;
    View cycleBackground;

    public BottomTabItem(Context context) {
        super(context);
        init(context);
    }

    public BottomTabItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BottomTabItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        inflate(context, R.layout.widget_button_tab_item, this);
        setGravity(Gravity.CENTER);
        setClickable(true);

        iconView = findViewById(R.id.image_view_logo);
        titleView = findViewById(R.id.text_view_title);
        bubbleLayout = findViewById(R.id.layout_bubble);
        bubbleView = findViewById(R.id.text_view_bubble);
        cycleBackground = findViewById(R.id.image_view_cycle_bkg);
    }

    private void showSelectedState() {
        // Tint the selected icon and the title with the highlight color
        Bitmap iconBlack = BitmapTinter.loadBitmap(getContext(), selectedIconRes);
        int highlightColor = UiUtils.getHighlightColor(getContext());
        BitmapTinter.setTintedBitmap(iconBlack, iconView, highlightColor);
        titleView.setTextColor(highlightColor);
    }

    private void showUnselectedState() {
        // Goes back to the untinted normal icon, which replaces the tinted bitmap set while the
        // tab was selected.
        iconView.setImageResource(iconRes);
        titleView.setTextColor(ContextCompat.getColor(getContext(),R.color.white_50));
    }

    public void bind(int tabId,
                     int iconRes,
                     int selectedIconRes,
                     int titleRes,
                     boolean large) {
        this.iconRes = iconRes;
        this.selectedIconRes = selectedIconRes;
        this.tabId = tabId;
        this.large = large;

        iconView.setImageResource(iconRes);
        // A titleRes of 0 or less leaves the current title text unchanged.
        if (titleRes > 0) titleView.setText(titleRes);
        if (!this.large) {
            titleView.setVisibility(VISIBLE);
            cycleBackground.setVisibility(GONE);
        } else {
            // Large tab: no title, bigger icon on a round background
            titleView.setVisibility(GONE);
            cycleBackground.setVisibility(VISIBLE);
            // The existing layout params are changed in place, which takes effect because the view
            // has not been laid out yet when bind runs.
            RelativeLayout.LayoutParams iconLayoutParams = (LayoutParams) iconView.getLayoutParams();
            iconLayoutParams.width = getResources().getDimensionPixelSize(R.dimen.tab_icon_large_size);
            iconLayoutParams.height = getResources().getDimensionPixelSize(R.dimen.tab_icon_large_size);
            // Centres the bigger icon vertically inside the tab.
            iconLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (selected) {
            showSelectedState();
        } else {
            showUnselectedState();
        }
    }
}
