/*
 * Inflates a layout holding an accept icon and a cancel icon, and tints both once at construction
 * with the current application trainer's header background colour. Callers then pick which icon to
 * show through setActionType, which shows one and hides the other. A later trainer change does not
 * recolour a widget that already exists, because the tint is applied only in initView.
 */
package com.pelvivio.aps.runner.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.tenk.R;

import app.utils.BitmapTinter;

import androidx.core.content.ContextCompat;

public class ConnActionsWidget extends FrameLayout {

    public enum ActionType {
        ACCEPT,
        CANCEL
    }

    private ImageView acceptButton;
    private ImageView cancelButton;

    public ConnActionsWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ConnActionsWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        // Inflation has to come first, since both buttons live in the inflated layout attached to
        // this frame.
        View.inflate(context, R.layout.layout_conn_actions, this);

        acceptButton = findViewById(R.id.view_action_accept);
        cancelButton = findViewById(R.id.view_action_cancel);

        applyTextColors();
    }

    private void applyTextColors() {
        BitmapTinter.tintImage(acceptButton, getTrainerTextColor());
        BitmapTinter.tintImage(cancelButton, getTrainerTextColor());
    }

    /**
     * Resolves the trainer's colour resource id into a colour value through this view's context.
     */
    private int getTrainerTextColor() {
        return ContextCompat.getColor(getContext(), RunnerAndroidApplication.getInstance().getTrainer().getTrainerResource().getColorHeaderBkg());
    }

    /**
     * A null argument matches neither branch and leaves both visibilities as they were.
     */
    public void setActionType(ActionType actionType) {
        if (ConnActionsWidget.ActionType.ACCEPT == actionType) {
            acceptButton.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.GONE);
        } else if (ConnActionsWidget.ActionType.CANCEL == actionType) {
            acceptButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.VISIBLE);
        }
    }
}
