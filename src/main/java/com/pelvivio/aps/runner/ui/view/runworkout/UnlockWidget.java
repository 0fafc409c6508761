/*
 * Implements a slide-to-unlock control. The thumb button inflated from widget_run_workout_unlock
 * is dragged horizontally within the widget's width; releasing it at either end calls the
 * UnlockListener, and then the thumb animates back. The track width comes from onLayout and the
 * thumb width is fixed at 120dp, so touches before the first layout are ignored. The thumb image
 * is chosen per trainer, first from the application's current trainer and later through
 * setTrainer.
 */
package com.pelvivio.aps.runner.ui.view.runworkout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import app.utils.DensityUtils;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.runner.model.data.trainer.Trainer;
import com.pelvivio.aps.tenk.R;

public class UnlockWidget extends RelativeLayout {

    private UnlockListener unlockListener;

    private int trackWidth;
    private int thumbWidth;
    /**
     * The raw X minus the thumb's left at press time, so the grabbed point stays under the finger
     * while dragging.
     */
    float touchOffset;

    /**
     * Kept so that a new press can cancel a snap-back that is still running.
     */
    private ViewPropertyAnimator slideAnimator;
    private final int animDuration = 300;

    private View unlockButton;
    private View leftIndicator;
    private View rightIndicator;

    public UnlockWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UnlockWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupViews(context);
    }

    private void setupViews(Context context) {
        int layoutId = R.layout.widget_run_workout_unlock;
        inflate(context, layoutId, this);

        unlockButton = findViewById(R.id.btn_unlock_action);
        unlockButton.setOnTouchListener((v, event) -> {
            UnlockWidget widget = UnlockWidget.this;
            return widget.onTouchEvent(v, event);
        });

        Trainer trainer = RunnerAndroidApplication.getInstance().getTrainer();
        setTrainer(trainer);

        // Indicators stay dimmed until the button is touched
        leftIndicator = findViewById(R.id.iv_indicator_left);
        rightIndicator = findViewById(R.id.iv_indicator_right);
        leftIndicator.setAlpha(0.5f);
        rightIndicator.setAlpha(0.5f);

        ViewTreeObserver vto = getViewTreeObserver();
        // Removes itself after the first layout pass and does nothing else.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                UnlockWidget.this.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    private boolean onTouchEvent(View view, MotionEvent event) {
        // 0 is ACTION_DOWN and 2 is ACTION_MOVE, so the indicators are at full alpha while pressed
        // or dragging and return to 0.5 on any other action. The touch is always consumed.
        boolean isPressed = event.getAction() == 0 || (2 == event.getAction()
                && 4 != event.getAction());

        float fadeAmt = isPressed ? 1 : 0.5f;
        leftIndicator.setAlpha(fadeAmt);
        rightIndicator.setAlpha(fadeAmt);

        handleSlide(view, event);
        return true;
    }

    private void handleSlide(View view, MotionEvent event) {
        // Both widths are zero until onLayout runs, so earlier touches are ignored.
        if (trackWidth == 0 || thumbWidth == 0) return;

        if (0 == event.getAction()) {

            touchOffset = event.getRawX() - view.getLeft();
            view.setPressed(true);

            if (slideAnimator != null) {
                slideAnimator.cancel();
            }

        } else if (2 == event.getAction()) {

            // Example: with a trackWidth of 600 and a thumb of 360 px, maxX is 240. With an offset
            // of 50 and a rawX of 330, x = 280, which is clamped to 240.
            int maxX = trackWidth - thumbWidth;
            int x = (int) (event.getRawX() - touchOffset);

            if (x > maxX) {
                x = maxX;
            } else if (x < 0) {
                x = 0;
            }

            view.setX(x);

        } else if (1 == event.getAction()) {
            view.setPressed(false);

            int x = (int) view.getX();
            int maxX = trackWidth - thumbWidth;

            // Only an exact end position unlocks; the clamping while dragging is what makes both
            // ends reachable.
            if (x == maxX || x == 0) {
                if (unlockListener != null) {
                    unlockListener.onUnlocked();
                }
            }
            snapBack(view);
        }
    }

    private void snapBack(View view) {
        int x = view.getLeft();
        int duration = animDuration;
        // The thumb animates back over 300 ms to its layout position, view.getLeft().
        slideAnimator = view.animate().x(x).setDuration(duration);
        slideAnimator.start();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        trackWidth = right - left;
        // The thumb width is a fixed 120dp and is not measured from the button.
        thumbWidth = DensityUtils.dpToPx(120);
    }

    public void setTrainer(Trainer trainer) {
        // Sets the image for btn_unlock
        String resourceName = String.format("btn_unlock_selector_%s", trainer.getId());
        int resId = getContext().getResources().getIdentifier(
                resourceName, "drawable", getContext().getPackageName());
        unlockButton.setBackgroundResource(resId);
    }

    /**
     * Holds one listener that each call replaces; null is allowed because handleSlide checks for
     * it.
     */
    public void setUnlockListener(UnlockListener listener) {
        this.unlockListener = listener;
    }


    interface UnlockListener {
        void onUnlocked();
    }
}
