/*
 * Inflates a trainer-picker layout into this RelativeLayout and connects its InfiniteViewPager to
 * a TrainerPagerAdapter. Each page position the pager reports is mapped back to a Trainer and its
 * id is saved to default shared preferences under "settings_trainer". Construction runs in a fixed
 * order: inflate the layout, read the application's current trainer id, then build the pager,
 * which relies on the inflated view already being present.
 */
package com.pelvivio.aps.runner.ui.view.runworkout;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.runner.model.data.trainer.Trainer;
import com.pelvivio.aps.runner.ui.widget.viewpager.InfiniteViewPager;
import com.pelvivio.aps.tenk.R;

import app.utils.DensityUtils;

import trainer.TrainerPagerAdapter;

public class ChooseTrainerWidget extends RelativeLayout {

    public interface OnTrainerChangedListener {
    }

    public interface TrainerChangeCallback {
    }

    /**
     * Id of the trainer the application reports as current, read once while the widget is built.
     */
    private String trainerId;

    /**
     * Created in setUpPager and stays null until then; saveTrainerSelection uses it to turn a page
     * position into a Trainer.
     */
    private TrainerPagerAdapter trainerAdapter;

    /**
     * Delegates with defStyleAttr 0, so no default style attribute is applied.
     */
    public ChooseTrainerWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChooseTrainerWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context);
    }

    /**
     * Must run after inflation, because findViewById only searches the children that are already
     * inflated. The adapter is initialized before the page-change listener is registered.
     */
    private void setUpPager(final Context context) {
        InfiniteViewPager viewPager = (InfiniteViewPager) findViewById(R.id.view_pager_trainer);
        trainerAdapter = new TrainerPagerAdapter(context, viewPager, null);
        viewPager.setAdapter(trainerAdapter);
        viewPager.setPageMargin(DensityUtils.dpToPx(16));

        trainerAdapter.initialize();

        // The listener is given the page position, which is passed on unchanged as the adapter
        // index.
        viewPager.setPageChangeListener(this::saveTrainerSelection);
    }

    private void initView(final Context context) {
        // Inflate and initialize layout
        inflate(context, R.layout.widget_choose_trainer, this);

        trainerId = RunnerAndroidApplication.getInstance().getTrainer().getId();

        setUpPager(context);
    }

    /**
     * apply() writes the edit asynchronously. If the preferences are null, the selection is
     * silently not saved.
     */
    private void saveTrainerSelection(int position) {
        // Get the selected trainer
        Trainer trainer = trainerAdapter.getTrainer(position);
        // Save trainer preference.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());
        if (sharedPref != null) {
            sharedPref.edit().putString("settings_trainer",
                                        trainer.getId()).apply();
        }
        // setOnTrainerChangedListener keeps no listener, so there is none to notify.
    }

    void setOnTrainerChangedListener(OnTrainerChangedListener listener) {
        // nothing
    }
}
