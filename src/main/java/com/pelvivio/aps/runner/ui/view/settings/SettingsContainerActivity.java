/*
 * Hosts one settings fragment in R.id.content and picks it from the launching intent's action.
 * "workoutOptions" selects WorkoutSettingsFragment and "selectTrainer" selects
 * TrainerSelectFragment. A null action or any other action falls back to SettingsFragment.
 */
package com.pelvivio.aps.runner.ui.view.settings;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.pelvivio.aps.runner.ui.view.base.RunnerCompatBaseActivity;
import com.pelvivio.aps.tenk.R;

import app.settings.SettingsFragment;
import app.settings.TrainerSelectFragment;
import app.settings.WorkoutSettingsFragment;

public class SettingsContainerActivity extends RunnerCompatBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_settings_layout);
        setTrainerBackground(null);

        // On recreation the fragment manager restores the fragment it already holds; adding
        // another one here would stack a second fragment over it.
        if (savedInstanceState != null) return;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Both action checks use equalsIgnoreCase, so "WORKOUTOPTIONS" also opens
        // WorkoutSettingsFragment. A null action fails both checks and gives SettingsFragment.
        transaction.add(R.id.content,
                (getIntent().getAction() != null) && getIntent().getAction().equalsIgnoreCase("workoutOptions")
                        ? new WorkoutSettingsFragment()
                        : (getIntent().getAction() != null) && getIntent().getAction().equalsIgnoreCase("selectTrainer")
                        ? new TrainerSelectFragment() : new SettingsFragment());
        transaction.commit();
    }
}
