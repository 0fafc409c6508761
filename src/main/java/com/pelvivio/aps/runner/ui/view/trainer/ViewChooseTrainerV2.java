/*
 * Hosts the trainer pager: it centres one card on screen, builds a TrainerPagerAdapter in setUp,
 * and turns the adapter's page events into this view's callbacks. setUp must run first, because
 * the adapter and listeners are created there; showCards then fades the cards in. Outside settings
 * mode, each trainer brought into focus is saved as the trainer preference right away; in settings
 * mode, saving is left to the card's button. A touch-down on the pager is reported to the scroll
 * listener.
 */
package com.pelvivio.aps.runner.ui.view.trainer;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.runner.model.data.trainer.Trainer;
import com.pelvivio.aps.tenk.R;

import app.utils.DensityUtils;

public class ViewChooseTrainerV2 extends FrameLayout {
    private Context context;
    /**
     * True from initView until the first global layout after setUp. scrollToSelected clears it so
     * its work runs only once.
     */
    private boolean layoutReady = false;
    private ViewPager viewPager;
    private TrainerPagerAdapter pagerAdapter;
    private OnTrainerChangedListener trainerChangedListener;
    private OnTrainerStartListener trainerStartListener;
    private OnPagerScrollListener pagerScrollListener;
    private boolean settingsMode = false;

    public ViewChooseTrainerV2(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context);
    }

    public ViewChooseTrainerV2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context);
    }

    private void initView(Context context) {
        this.context = context;

        inflate(context, R.layout.widget_choose_trainer_v2, this);
        viewPager = findViewById(R.id.view_pager);

        int screenWidth = DensityUtils.getScreenWidth();
        int trainerCardWidth = this.context.getResources().getDimensionPixelSize(R.dimen.trainer_card_width);
        // Equal side padding centres one card. For example, a 1080 px screen and an 840 px card
        // give 120 px on each side.
        int padding = (screenWidth - trainerCardWidth) / 2;

        viewPager.setPadding(padding, 0, padding, 0);

        layoutReady = true;
    }

    private void scrollToSelected() {
        if(!layoutReady) {
            return;
        }

        // Cleared first because the global layout listener stays registered and fires on every
        // later layout.
        layoutReady = false;

        // Passes the selected index straight to the adapter's page callback. The adapter records
        // it as the current position and, because it is a real page, reports that trainer as
        // focused.
        pagerAdapter.onPageSelected(pagerAdapter.getSelectedIndex());
    }

    private boolean onPagerTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            if (pagerScrollListener != null) {
                pagerScrollListener.onPagerScrolled();
            }
        }

        // Returning false lets the pager still handle the event, so swiping works as usual.
        return false;
    }

    private void saveTrainerPreference(Trainer trainer) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RunnerAndroidApplication.getInstance());

        if(preferences != null) {
            preferences.edit().putString("settings_trainer", trainer.getId()).apply();
        }
    }

    public void setUp(FragmentManager fragmentManager, boolean settingsMode) {
        this.settingsMode = settingsMode;

        viewPager.setPageMargin(DensityUtils.dpToPx(24));

        // If the hosting context implements OnTrainerStartListener, it becomes the default start
        // listener; a later setOnTrainerStartListener replaces it.
        if(context instanceof OnTrainerStartListener) {
            this.trainerStartListener = (OnTrainerStartListener) context;
        }

        pagerAdapter = new TrainerPagerAdapter(fragmentManager, viewPager, new TrainerPagerAdapter.TrainerPageListener() {
            @Override
            public void onTrainerFocused(Trainer trainer) {
                // In settings mode the card's own button saves the choice, so only the normal
                // chooser saves on focus.
                if (!ViewChooseTrainerV2.this.settingsMode) {
                    saveTrainerPreference(trainer);
                }

                if (trainerChangedListener != null) {
                    // Always passes initialized as false and animated as true.
                    trainerChangedListener.onTrainerChanged(trainer, false, true);
                }
            }

            @Override
            public void onTrainerTapped(Trainer trainer) {
                if (trainerStartListener != null) {
                    trainerStartListener.onTrainerStart(trainer);
                }
            }
        }, this.settingsMode);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(pagerAdapter);

        // Starts on the real page of the current trainer rather than on the leading copy at 0.
        viewPager.setCurrentItem(pagerAdapter.getSelectedIndex());

        viewPager.getViewTreeObserver().addOnGlobalLayoutListener(() -> scrollToSelected());
        viewPager.setOnTouchListener((view, motionEvent) -> onPagerTouch(view, motionEvent));
    }

    /**
     * Does nothing before setUp. The adapter fades in only the cards created so far.
     */
    public void showCards() {
        if(pagerAdapter != null) {
            pagerAdapter.fadeInFragments();
        }
    }

    public void setOnPagerScrollListener(OnPagerScrollListener listener) {
        this.pagerScrollListener = listener;
    }

    public void setOnTrainerChangedListener(OnTrainerChangedListener listener) {
        this.trainerChangedListener = listener;
    }

    public void setOnTrainerStartListener(OnTrainerStartListener listener) {
        this.trainerStartListener = listener;
    }

    public interface OnTrainerChangedListener {
        void onTrainerChanged(Trainer name, boolean initialized, boolean animated);
    }

    public interface OnPagerScrollListener {
        void onPagerScrolled();
    }

    public interface OnTrainerStartListener {
        void onTrainerStart(Trainer name);
    }
}
