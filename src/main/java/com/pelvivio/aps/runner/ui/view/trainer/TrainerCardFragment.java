/*
 * Shows one trainer as a card in a pager and reacts to the card's action button. onCreate looks up
 * the trainer from the id in the arguments, onViewCreated finds and fills the views, and onStart
 * refreshes the button and fades the picture and button in. In settings mode the card shows a
 * gradient border, and its button writes the trainer id to the default shared preferences and then
 * relabels itself. Otherwise a tap is passed to the listener set by the owning adapter.
 */
package com.pelvivio.aps.runner.ui.view.trainer;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.runner.model.data.trainer.Trainer;
import com.pelvivio.aps.runner.model.data.trainer.TrainerManager;
import com.pelvivio.aps.runner.ui.view.runworkout.MusicPlayerWidget;
import com.pelvivio.aps.tenk.R;

import app.settings.SettingsKeys;
import app.ui2.BaseFragment;
import app.utils.DensityUtils;

public class TrainerCardFragment extends BaseFragment {
    /**
     * Argument keys. The values travel in the fragment's arguments bundle, which the framework
     * keeps when it recreates the fragment, so onCreate can rebuild the card from them.
     */
    private static final String ARGS_TRAINER = "ARGS_TRAINER";
    private static final String ARGS_SETTINGS = "ARGS_SETTINGS";

    private Trainer trainer;
    private TextView nameView;
    private TextView messageView;
    private View backgroundView;
    private ImageView backgroundImage;
    private ImageView trainerImage;
    private TextView actionButton;
    /**
     * Set by the adapter after creation. While it is null, a tap outside settings mode does
     * nothing.
     */
    private OnTrainerSelectedListener listener;
    /**
     * Read from the arguments in onCreate. While false, the border stays hidden, updateButtonState
     * leaves the button alone and taps go to the listener.
     */
    private boolean settingsMode = false;
    private ViewCardBorder cardBorder;
    private boolean pendingSelect = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String trainerId = getArguments().getString(ARGS_TRAINER);
        // The trainer is resolved against the application's default plan. bindTrainer and
        // updateButtonState read this field without a null check, so the id must match a known
        // trainer.
        trainer = TrainerManager.getInstance().getTrainer(trainerId, RunnerAndroidApplication.getInstance().getDefaultPlan());

        // newInstance always stores a value, so the field's false default only applies when the
        // key is absent.
        settingsMode = getArguments().getBoolean(ARGS_SETTINGS, settingsMode);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.item_choose_trainer_v2, container, false);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // onStart runs after onViewCreated, so the views used here are already bound. The button
        // state is recomputed from the application's current trainer each time the card starts.
        updateButtonState();

        animateContent(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        nameView = view.findViewById(R.id.text_view_trainer_name);
        messageView = view.findViewById(R.id.text_view_trainer_message);
        backgroundView = view.findViewById(R.id.layout_background);
        backgroundImage = view.findViewById(R.id.image_view_background);
        trainerImage = view.findViewById(R.id.image_view_trainer);
        actionButton = view.findViewById(R.id.text_view_button);
        cardBorder = view.findViewById(R.id.view_card_border);

        // Only settings mode gives the border this trainer's colors. updateButtonState later shows
        // the border just on the card of the current trainer.
        if(settingsMode) {
            cardBorder.setTrainer(trainer);
        } else {
            cardBorder.setVisibility(View.GONE);
        }

        // Every tap goes through handleSelect, which picks between saving and notifying by
        // settingsMode.
        actionButton.setOnClickListener((v) -> onButtonClick(v));

        bindTrainer();

        adjustTopMargin();
    }

    private void adjustTopMargin() {
        Resources res = getResources();

        // Sum of the fixed heights the card and the screen around it need, including the music
        // player's standard height.
        int heightMap = res.getDimensionPixelSize(R.dimen.trainer_image_height) +
                res.getDimensionPixelSize(R.dimen.trainer_description_min_height) +
                res.getDimensionPixelSize(R.dimen.trainer_name_height) +
                res.getDimensionPixelSize(R.dimen.trainer_name_top) +
                res.getDimensionPixelSize(R.dimen.status_bar_height) +
                res.getDimensionPixelSize(R.dimen.workout_in_progress_title_height) +
                MusicPlayerWidget.getPlayerStandardHeight();

        int deviceHeight = DensityUtils.getScreenHeight();

        // For example, if the parts add up to 1900 px on a screen 1800 px tall, the name's top
        // margin drops to 0 to win space. Taller screens keep the layout's margin.
        if(deviceHeight < heightMap) {
            // The cast requires the name view's parent in item_choose_trainer_v2 to be a
            // RelativeLayout.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) nameView.getLayoutParams();
            params.topMargin = 0;
            nameView.setLayoutParams(params);
        }
    }

    private void bindTrainer() {
        backgroundView.setBackgroundResource(trainer.getGradientBackground());
        backgroundImage.setImageResource(trainer.getDrawableBackground());
        nameView.setText(trainer.getName());
        // Both calls return resource ids, because setText(int) and setImageResource take ids, not
        // the resources themselves.
        messageView.setText(trainer.getResourceId("string/trainer_intro"));
        trainerImage.setImageResource(trainer.getResourceIdWithAd("drawable/img_choose"));
    }

    /**
     * Factory used by the adapter. The arguments are set before the fragment is attached, so
     * onCreate can read them.
     */
    public static TrainerCardFragment newInstance(String trainerId, boolean settingsMode) {
        TrainerCardFragment fragment = new TrainerCardFragment();

        Bundle args = new Bundle();
        args.putString(ARGS_TRAINER, trainerId);
        args.putBoolean(ARGS_SETTINGS, settingsMode);
        fragment.setArguments(args);

        return fragment;
    }

    private void updateButtonState() {
        if(settingsMode) {
            // Compares ids, not objects, with the application's current trainer. The matching card
            // gets the selected label, a transparent background and a visible border. Every other
            // card gets the select button look with the border hidden.
            if (RunnerAndroidApplication.getInstance().getTrainer().getId().equals(trainer.getId())) {
                actionButton.setText(R.string.settings_trainer_selected);
                actionButton.setBackgroundResource(R.color.transparent);
                cardBorder.setVisibility(View.VISIBLE);
            } else {
                actionButton.setText(R.string.settings_trainer_select);
                actionButton.setBackgroundResource(R.drawable.bkg_transparent_btn);
                cardBorder.setVisibility(View.GONE);
            }
        }
    }

    private void onButtonClick(View view) {
        handleSelect();
    }

    private void handleSelect() {
        if(settingsMode) {
            // The id is written first, then the button is checked again against the application's
            // current trainer. Other cards are not touched here; each refreshes its own state in
            // onStart.
            saveTrainer(trainer);
            updateButtonState();
        } else {
            if(listener != null) {
                listener.onTrainerSelected(trainer);
            }
        }
    }

    private void saveTrainer(Trainer trainer) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RunnerAndroidApplication.getInstance());

        if(preferences != null) {
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, so the click does not block.
            preferences.edit().putString(SettingsKeys.trainerKey, trainer.getId()).apply();
        }
    }

    public void setOnTrainerSelectedListener(OnTrainerSelectedListener listener) {
        this.listener = listener;
    }

    public void animateContent(boolean fadeIn) {
        if(fadeIn) {
            // Math.abs(alpha - 0f) <= 0 holds only when alpha is exactly 0. A view that is already
            // visible or partway through a fade is left alone, so repeated calls do not restart
            // the animation.
            if(Math.abs(trainerImage.getAlpha() - 0f) <= 0) {
                trainerImage.setAlpha(0f);
                trainerImage.animate().alpha(1f).setDuration(300).start();
            }

            if(Math.abs(actionButton.getAlpha() - 0f) <= 0) {
                actionButton.setAlpha(0f);
                actionButton.animate().alpha(1f).setDuration(300).start();
            }
        } else {
            // The fade-out mirrors this: it starts only from an alpha of exactly 1 and takes 200
            // ms instead of 300 ms.
            if(Math.abs(trainerImage.getAlpha() - 1f) <= 0) {
                trainerImage.setAlpha(1f);
                trainerImage.animate().alpha(0f).setDuration(200).start();
            }

            if(Math.abs(actionButton.getAlpha() - 1f) <= 0) {
                actionButton.setAlpha(1f);
                actionButton.animate().alpha(0f).setDuration(200).start();
            }
        }
    }

    /**
     * Implemented through the adapter to hear about taps outside settings mode. It is
     * package-private, so only classes in this package can implement it.
     */
    interface OnTrainerSelectedListener {
        void onTrainerSelected(Trainer trainer);
    }
}
