/*
 * Acts as an in-layout bottom sheet: a RelativeLayout that pins a white vertical list to its
 * bottom edge and adds one inflated row to that list per addOption call. It hides itself by
 * switching to GONE when its own area is tapped. The row layout, and the TextView inside it that
 * receives each title, come from XML attributes and fall back to built-in defaults.
 */
package com.pelvivio.aps.runner.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvivio.aps.tenk.R;

import app.utils.DensityUtils;

public class BottomOptionsDialog extends RelativeLayout {

    private LinearLayout container;
    private int itemLayoutId;
    private int labelId;

    public BottomOptionsDialog(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomOptionsDialog(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // set up attributes
        Resources.Theme theme = context.getTheme();
        TypedArray typedArray = theme.obtainStyledAttributes(attrs, R.styleable.BottomOptionsDialog, defStyleAttr, 0);

        // Indices 0 and 1 are positions in the BottomOptionsDialog styleable. A resource id of 0
        // counts as unset and triggers the defaults below.
        if (typedArray != null) {
            if (typedArray.hasValue(0)) {
                itemLayoutId = typedArray.getResourceId(0, 0);
            }
            if (typedArray.hasValue(1)) {
                labelId = typedArray.getResourceId(1, 0);
            }

            typedArray.recycle();
        }

        // set defaults
        if (itemLayoutId == 0) {
            itemLayoutId = R.layout.dialog_bottom_options;
        }
        if (labelId == 0) {
            labelId = R.id.tv_options;
        }

        initViews(context);
    }

    private void initViews(Context context) {
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setPadding(0, DensityUtils.dpToPx(7), 0, DensityUtils.dpToPx(7));
        container.setBackgroundResource(R.color.white);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        addView(container, lp);

        BottomOptionsDialog dialog = this;
        // The listener sits on the whole overlay, so a tap that no clickable row consumes hides
        // the dialog. Row taps only run their own listener and leave the dialog visible until
        // hide() is called.
        this.setOnClickListener(v -> dialog.onOutsideClick(v));
    }

    private void onOutsideClick(View v) {
        // hide the dialog when it is clicked outside
        setVisibility(GONE);
    }

    /**
     * Rows are appended in call order, top to bottom. A row whose layout lacks labelId is still
     * added, just without a title, and a null listener leaves the row without a click handler.
     * Returns this so calls can be chained, e.g. clearOptions().addOption(...).show().
     */
    public BottomOptionsDialog addOption(String title, OnClickListener onClickListener) {
        View item = View.inflate(getContext(), itemLayoutId, null);
        TextView tvOptions = (TextView) item.findViewById(labelId);
        if (tvOptions != null) {
            tvOptions.setText(title);
        }
        if (onClickListener != null) {
            item.setOnClickListener(onClickListener);
        }
        container.addView(item);

        return this;
    }

    public BottomOptionsDialog clearOptions() {
        container.removeAllViews();
        return this;
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void show() {
        setVisibility(VISIBLE);
    }
}
