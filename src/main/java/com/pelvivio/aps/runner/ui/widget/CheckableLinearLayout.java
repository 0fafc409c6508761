/*
 * Gives a LinearLayout a checked state that flips on each click. The state is exposed through the
 * state_checked drawable state so selector backgrounds react to it, and it is copied to every
 * Checkable in the checkables list.
 */
package com.pelvivio.aps.runner.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class CheckableLinearLayout extends LinearLayout implements Checkable {
    private static final int[] CHECKED_STATE_SET = {
        android.R.attr.state_checked
    };

    private boolean checked;
    private final List checkables;

    public CheckableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        checkables = new ArrayList();
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Asks for one extra slot so mergeDrawableStates has room for state_checked.
        int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (checked) {
            View.mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    @Override
    public boolean performClick() {
        // Toggling before super.performClick means click listeners already see the new state.
        toggle();
        return super.performClick();
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        for (Object o : checkables) {
            // Entries must implement Checkable; anything else throws ClassCastException here.
            Checkable c = (Checkable) o;
            c.setChecked(checked);
        }

        refreshDrawableState();
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }
}
