/*
 * Lets the user pick the server environment from the list held by EnvironmentManager. The current
 * environment name is shown, and the selected row is drawn green. The button reads "Cancel" while
 * the selection equals the current environment and "OK" otherwise. Confirming a different
 * environment clears app files, stored workouts and the default preferences, logs the user out,
 * sets the new environment and restarts the app from SplashActivity.
 */
package com.pelvivio.aps.runner.ui.view.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.runner.ui.view.SplashActivity;
import com.pelvivio.aps.runner.ui.view.base.RunnerCompatBaseActivity;
import com.pelvivio.aps.tenk.R;

import java.io.File;

import app.database.WorkoutDataStore;
import app.runner.Environment2;
import app.runner.EnvironmentManager;
import aps.runner.user.UserSession;

public class SwitchEnvironmentActivity extends RunnerCompatBaseActivity {
    /**
     * Kept in step with the selection by updateButtonLabel; the button click reads it to decide
     * whether to apply a switch.
     */
    private boolean changed=false;
    private Button confirmButton;
    private ListView environmentList;
    private Environment2[] environments;
    private EnvironmentManager environmentManager;
    /**
     * Holds the environment name; rows are matched by name, not by index or object identity.
     */
    private String selectedEnv;
    private TextView currentEnvView;
    private String currentEnv;

    private void logOutUser() {
        UserSession.logout();
    }

    /**
     * The adapter is also the list's item click listener, so it can update the selection and
     * redraw itself.
     */
    class EnvironmentAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        EnvironmentAdapter() {
        }

        public int getCount() {
            return SwitchEnvironmentActivity.this.environments.length;
        }

        public Object getItem(int position) {
            return SwitchEnvironmentActivity.this.environments[position];
        }

        public long getItemId(int position) {
            return (long) position;
        }

        public View getView(int position, View row, ViewGroup parent) {
            ViewHolder holder = null;
            // A recycled row is reused only if it carries a ViewHolder tag; otherwise a new row is
            // inflated and tagged.
            if (row != null) {
                holder = (ViewHolder) row.getTag();
            }
            if (row == null || holder == null) {
                row = SwitchEnvironmentActivity.this.getLayoutInflater().inflate(R.layout.item_environment, parent, false);
                holder = new ViewHolder();
                holder.nameView = (TextView) row.findViewById(R.id.textViewEnvName);
                holder.urlView = (TextView) row.findViewById(R.id.MobileServerUrl);
                row.setTag(holder);
            }
            Environment2 env = SwitchEnvironmentActivity.this.environments[position];
            holder.nameView.setText(env.getName());
            holder.urlView.setText(env.getServerUrl());
            // The highlight comes from name equality with selectedEnv, so the current environment
            // is green when the screen opens.
            if (!TextUtils.isEmpty(SwitchEnvironmentActivity.this.selectedEnv) && SwitchEnvironmentActivity.this.selectedEnv.equals(env.getName())) {
                row.setBackgroundResource(R.color.bgreen);
            } else {
                row.setBackgroundResource(R.color.white);
            }
            return row;
        }

        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            Environment2 selected = SwitchEnvironmentActivity.this.environments[position];
            SwitchEnvironmentActivity.this.selectedEnv = selected.getName();
            SwitchEnvironmentActivity.this.updateButtonLabel();
            // Redrawing every row clears the old green row and colours the new one.
            notifyDataSetChanged();
        }
    }

    static class ViewHolder {
        TextView nameView;
        TextView urlView;

        ViewHolder() {
        }
    }

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_switch_environment);
        this.environmentManager = RunnerAndroidApplication.getAppConfig();
        this.currentEnv = this.environmentManager.getCurrentEnvironment().getName();
        // Starting with the selection equal to the current environment makes the button read
        // "Cancel" at first.
        this.selectedEnv=this.currentEnv;
        this.environments = this.environmentManager.getEnvironments();
        this.environmentList = (ListView) findViewById(R.id.listViewEnvironments);

        this.currentEnvView = (TextView) findViewById(R.id.textViewCurrentEnv);
        this.currentEnvView.setText(this.currentEnv);

        this.confirmButton= (Button) findViewById(R.id.buttonAction);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finish only marks the activity to close, so applyEnvironment still runs to the
                // end inside this click.
                if (changed) {
                    finish();
                    applyEnvironment();
                }
                else {
                    finish();
                }
            }
        });

        // This must run after confirmButton is assigned, because it sets the button's text.
        updateButtonLabel();
        SwitchEnvironmentActivity.EnvironmentAdapter adapter = new EnvironmentAdapter();
        this.environmentList.setAdapter(adapter);
        this.environmentList.setOnItemClickListener(adapter);
    }

    private void updateButtonLabel() {
        if (this.currentEnv.equals(this.selectedEnv)) {
            this.changed = false;
            this.confirmButton.setText("Cancel");
        }
        else {
            this.changed = true;
            this.confirmButton.setText("OK");
        }
    }

    /**
     * The steps run in a fixed order: wipe local data, log out, set the chosen environment, then
     * restart.
     */
    private void applyEnvironment() {
        clearAllData();
        logOutUser();
        switchToSelected();
        restartApp();
    }

    private void restartApp() {
        Intent mStartActivity = new Intent(getApplicationContext(), SplashActivity.class);
        // makeRestartActivityTask clears the existing task and starts SplashActivity as its new
        // root. The extra flag tells that activity the restart follows an environment switch.
        Intent mIntent =  Intent.makeRestartActivityTask(mStartActivity.getComponent());
        mIntent.putExtra("EXTRA_SWITCH_ENVIRONMENT", true);
        startActivity(mIntent);
    }

    private void switchToSelected() {
        for (Environment2 env : this.environments) {
            // The first environment whose name matches is applied; if none matches, the current
            // environment stays as it is.
            if (!TextUtils.isEmpty(this.selectedEnv) && this.selectedEnv.equals(env.getName())) {
                this.environmentManager.setCurrentEnvironment(env, this);
                return;
            }
        }
    }

    private void clearAllData() {
        // listFiles returns null when the directory cannot be read. Only top-level entries are
        // deleted, and File.delete fails on non-empty directories.
        File[] cache = getApplicationContext().getFilesDir().listFiles();
        if (cache != null) {
            for (File file : cache) {
                file.delete();
            }
        }
        WorkoutDataStore.deleteAllWorkouts();
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.clear();
        // apply writes the cleared preferences asynchronously.
        editor.apply();
    }
}
