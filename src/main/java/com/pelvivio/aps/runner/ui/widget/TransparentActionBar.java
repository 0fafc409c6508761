/*
 * Builds a three-part action bar in code: a left row whose first child is always the back button,
 * a single-line title centred over the whole bar, and a right row of icon or text buttons. Many
 * public methods are alternate names that forward to one operation, such as setTitle and setLabel,
 * or clearRightAction and hideRightButton. The background comes from an optional TrainerLook, read
 * again on every refresh, and is transparent without one. setup() puts the bar back to a plain
 * state between screens. Slot buttons on the right are ordered by an Integer tag, which keeps the
 * primary one at the edge.
 */
package com.pelvivio.aps.runner.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.ComponentActivity;

/**
 * The screens' action bar: a back button and added buttons on the left, a centered title, and
 * buttons on the right. It is transparent until a trainer's colour is set. The back button goes
 * back unless a listener replaces that.
 */
public class TransparentActionBar extends FrameLayout {

    /** What the bar takes its colour from: the trainer. */
    public interface TrainerLook {
        /**
         * Read on every refresh(), so a changed colour shows only after the next refresh or
         * setTrainer call.
         */
        int getActionBarColor(Context context);
    }

    /**
     * Index 0 is the back button for the bar's whole life; setup() and addLeftButton rely on that
     * position.
     */
    private final LinearLayout leftContainer;
    /**
     * Every setRightButton variant empties this row before adding, while addRightButton and
     * addTextAction append to it.
     */
    private final LinearLayout rightContainer;
    private final ImageView backButton;
    private final TextView centerText;
    /**
     * Null means the bar is painted transparent.
     */
    private TrainerLook trainer;

    public TransparentActionBar(Context context) {
        this(context, null);
    }

    /**
     * The back button is added right after leftContainer exists, which makes it child 0. The title
     * sits in the FrameLayout itself with centre gravity, so its position does not depend on how
     * many buttons either row holds.
     */
    public TransparentActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        leftContainer = new LinearLayout(context);
        leftContainer.setGravity(Gravity.CENTER_VERTICAL);
        addView(leftContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
                Gravity.START | Gravity.CENTER_VERTICAL));
        backButton = createIcon(androidx.appcompat.R.drawable.abc_ic_ab_back_material, this::goBack);
        leftContainer.addView(backButton);

        centerText = new TextView(context);
        centerText.setTextColor(Color.WHITE);
        centerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        centerText.setSingleLine(true);
        centerText.setGravity(Gravity.CENTER);
        addView(centerText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        rightContainer = new LinearLayout(context);
        rightContainer.setGravity(Gravity.CENTER_VERTICAL);
        addView(rightContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
                Gravity.END | Gravity.CENTER_VERTICAL));
        // Starts with no trainer, so a new bar is transparent.
        applyDefaultStyle();
    }

    // --- style ---

    public void init() {
        setup();
    }

    /** Back to a plain bar: back button shown, no added buttons, no title. */
    public void setup() {
        // Removes everything after index 0 and keeps the back button. With only the back button
        // present the count is 0, and nothing is removed.
        leftContainer.removeViews(1, leftContainer.getChildCount() - 1);
        rightContainer.removeAllViews();
        centerText.setText("");
        showBackButton();
        // Passing null puts the default go-back action back, undoing any listener a previous
        // screen set.
        setOnBackClickListener(null);
    }

    /**
     * This method, setDefaultStyle and resetToDefault all just clear the trainer.
     */
    public void applyDefaultStyle() {
        resetTrainer();
    }

    public void setDefaultStyle() {
        resetTrainer();
    }

    public void resetToDefault() {
        resetTrainer();
    }

    public void resetTrainer() {
        trainer = null;
        refresh();
    }

    public void setTrainer(TrainerLook trainer) {
        this.trainer = trainer;
        refresh();
    }

    /** Paints the bar again: the trainer's colour, or transparent. */
    public void refresh() {
        // A TrainerLook colour is used as returned, alpha included.
        setBackgroundColor(trainer != null ? trainer.getActionBarColor(getContext()) : Color.TRANSPARENT);
        invalidate();
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    // --- title ---

    public void setCenterText(int resId) {
        centerText.setText(resId);
    }

    public void setCenterText(CharSequence text) {
        centerText.setText(text);
    }

    public void setTitle(int resId, boolean showBack) {
        // getText keeps any styling in the string resource, unlike getString.
        setLabel(getContext().getText(resId), showBack);
    }

    public void setTitle(CharSequence title, boolean showBack) {
        setLabel(title, showBack);
    }

    public void setLabelResource(int resId, boolean showBack) {
        setLabel(getContext().getText(resId), showBack);
    }

    public void setLabel(CharSequence label, boolean showBack) {
        centerText.setText(label);
        // GONE rather than INVISIBLE, so the left row collapses and any added left buttons move to
        // the edge.
        backButton.setVisibility(showBack ? VISIBLE : GONE);
    }

    // --- left ---

    public void showBackButton() {
        backButton.setVisibility(VISIBLE);
    }

    public void hideLeftButton() {
        backButton.setVisibility(GONE);
    }

    /** The back button runs the listener instead of going back; null restores going back. */
    public void setOnBackClickListener(OnClickListener listener) {
        // A null listener falls back to goBack, so the back button always has some click action.
        backButton.setOnClickListener(listener != null ? listener : this::goBack);
    }

    public void setLeftButtonListener(OnClickListener listener) {
        setOnBackClickListener(listener);
    }

    public void setOnCloseClickListener(OnClickListener listener) {
        setOnBackClickListener(listener);
    }

    public View addLeftButton(int iconRes, OnClickListener listener) {
        View button = createIcon(iconRes, listener);
        // Appended after the back button and any buttons added before.
        leftContainer.addView(button);
        return button;
    }

    // --- right ---

    public View addRightButton(int iconRes, OnClickListener listener) {
        View button = createIcon(iconRes, listener);
        rightContainer.addView(button);
        return button;
    }

    public View addIconAction(int iconRes, OnClickListener listener) {
        return addRightButton(iconRes, listener);
    }

    public View addTextAction(int textRes, OnClickListener listener) {
        // The label is resolved once here, so a later locale change does not update it.
        View button = createText(getContext().getText(textRes), listener);
        rightContainer.addView(button);
        return button;
    }

    /** The only right button becomes this icon; an icon of 0 leaves none. */
    public void setRightButton(int iconRes, OnClickListener listener) {
        // An iconRes of 0 is the way to clear the row, with no button added.
        rightContainer.removeAllViews();
        if (iconRes != 0) {
            addRightButton(iconRes, listener);
        }
    }

    public void setRightButton(CharSequence text, OnClickListener listener) {
        rightContainer.removeAllViews();
        // Always adds a text button, even for empty text.
        rightContainer.addView(createText(text, listener));
    }

    public void setRightIcon(int iconRes, OnClickListener listener) {
        setRightButton(iconRes, listener);
    }

    public void setRightText(CharSequence text, OnClickListener listener) {
        setRightButton(text, listener);
    }

    public void setRightAction(int textRes, OnClickListener listener) {
        setRightButton(getContext().getText(textRes), listener);
    }

    public void clearRightAction() {
        rightContainer.removeAllViews();
    }

    public void clearRightButton() {
        rightContainer.removeAllViews();
    }

    public void hideRightButton() {
        rightContainer.removeAllViews();
    }

    /** Right-hand buttons in order: the primary (first) one at the edge, the secondary before it. */
    public void setFirstButton(int iconRes, OnClickListener listener) {
        setSlot(0, iconRes, listener);
    }

    public void setSecondButton(int iconRes, OnClickListener listener) {
        setSlot(1, iconRes, listener);
    }

    public void setPrimaryButton(int iconRes, OnClickListener listener) {
        setSlot(0, iconRes, listener);
    }

    public void setSecondaryButton(int iconRes, OnClickListener listener) {
        setSlot(1, iconRes, listener);
    }

    private void setSlot(int slot, int iconRes, OnClickListener listener) {
        // Searches the whole bar for a view whose tag equals the boxed slot number. Any earlier
        // button in this slot is replaced rather than duplicated.
        View existing = findViewWithTag(slot);
        if (existing != null) {
            rightContainer.removeView(existing);
        }
        View button = createIcon(iconRes, listener);
        // The Integer tag is what the ordering loop below and later lookups match on.
        button.setTag(slot);
        // the higher slot sits left of the lower ones
        int index = 0;
        // Skips over the leading slot buttons with a higher number and stops at the first child
        // that is untagged or has a lower or equal slot. For example, with slot 1 already present,
        // setting slot 0 stops at index 1, so the primary button lands to the right, at the edge.
        while (index < rightContainer.getChildCount()
                && rightContainer.getChildAt(index).getTag() instanceof Integer
                && (Integer) rightContainer.getChildAt(index).getTag() > slot) {
            index++;
        }
        rightContainer.addView(button, index);
    }

    // --- views ---

    private ImageView createIcon(int iconRes, OnClickListener listener) {
        ImageView icon = new ImageView(getContext());
        icon.setImageResource(iconRes);
        icon.setScaleType(ImageView.ScaleType.CENTER);
        // The 48dp square gives each icon a touch target larger than the drawable, which is
        // centred unscaled.
        int size = dp(48);
        icon.setLayoutParams(new LinearLayout.LayoutParams(size, size));
        icon.setOnClickListener(listener);
        return icon;
    }

    private TextView createText(CharSequence text, OnClickListener listener) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        view.setGravity(Gravity.CENTER);
        view.setPadding(dp(12), 0, dp(12), 0);
        // Matching the row's height makes the whole bar height clickable, while the width follows
        // the text plus 12dp on each side.
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        view.setOnClickListener(listener);
        return view;
    }

    private int dp(int value) {
        // Rounds to whole pixels; for example 48dp at density 2.75 gives 132 px.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    private void goBack(View view) {
        Context context = getContext();
        // ComponentActivity is checked first because it is itself an Activity. Going through its
        // dispatcher lets registered back callbacks handle the press. A plain Activity gets
        // onBackPressed, and any other context, such as a wrapper around an activity, does
        // nothing.
        if (context instanceof ComponentActivity) {
            ((ComponentActivity) context).getOnBackPressedDispatcher().onBackPressed();
        } else if (context instanceof Activity) {
            ((Activity) context).onBackPressed();
        }
    }
}
