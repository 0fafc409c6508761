/*
 * Holds the app's single set of server environments, the selected one, a persisted device id and
 * the runner weight store. The constructor builds environments from three parallel resource arrays
 * and picks the default, then lets a name saved in default shared preferences override it;
 * setCurrentEnvironment writes that name back. getInstance creates the object on the first call
 * and returns the same one afterwards, so later Application arguments are ignored.
 */
package app.runner;

import android.app.Application;
import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.pelvivio.aps.tenk.R;

import app.utils.UserIdStore;

public final class EnvironmentManager {

    private static EnvironmentManager instance;
    private Environment2 currentEnvironment;
    private Environment2[] environments;
    private String deviceId;
    private WeightStore runnerWeightStore;

    private EnvironmentManager(Application application) {
        // The three arrays are read by the same index, so both URL arrays must have at least as
        // many entries as the names array.
        String[] environmentNames = application.getResources().getStringArray(R.array.environments);
        String[] mobileServiceBaseUrls = application.getResources().getStringArray(R.array.environments_mobile_service_base_urls);
        String[] profileServiceBaseUrls = application.getResources().getStringArray(R.array.environments_profile_service_base_urls);
        String defEnvironmentName = application.getResources().getString(R.string.default_env);
        this.environments = new Environment2[environmentNames.length];
        for (int i = 0; i < environmentNames.length; i++) {
            Environment2 environment = new Environment2(environmentNames[i], mobileServiceBaseUrls[i], profileServiceBaseUrls[i]);
            this.environments[i] = environment;
            // Matching ignores case, and the loop does not stop at the first match, so if several
            // names match the last one wins.
            if (defEnvironmentName.equalsIgnoreCase(environmentNames[i])) {
                this.currentEnvironment = environment;
            }
        }
        // With no default match the first entry is used, so at least one environment must be
        // configured or indexing 0 throws.
        if (this.currentEnvironment == null) {
            this.currentEnvironment = this.environments[0];
        }
        // The saved choice is only consulted when there is more than one environment; unlike the
        // default lookup, it must match the name's case exactly.
        if (this.environments.length > 1) {
            String currentEnvironmentName = loadEnvironmentName(application);
            if (!TextUtils.isEmpty(currentEnvironmentName)) {
                Environment2[] environmentArr = this.environments;
                int length = environmentArr.length;
                for (int i2 = 0; i2 < length; i2++) {
                    Environment2 environment = environmentArr[i2];
                    if (currentEnvironmentName.equals(environment.getName())) {
                        this.currentEnvironment = environment;
                    }
                }
            }
        }
        // An empty stored id, including a first launch where the key is absent, triggers
        // generation and saving, so later launches reuse the same value.
        this.deviceId = loadDeviceId(application.getApplicationContext());
        if (TextUtils.isEmpty(this.deviceId)) {
            this.deviceId = UserIdStore.getOrCreateUserId();
            saveDeviceId(application.getApplicationContext(), this.deviceId);
        }
        this.runnerWeightStore = WeightStore.create();
    }

    private void saveDeviceId(Context context, String userId) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("PREF_APP_DEVICE_ID", userId).apply();
    }

    private String loadDeviceId(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("PREF_APP_DEVICE_ID", "");
    }

    private String loadEnvironmentName(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("PREF_CURRENT_ENVIRONMENT_NAME", "");
    }

    public static EnvironmentManager getInstance(Application application) {
        if (instance == null) {
            instance = new EnvironmentManager(application);
        }
        return instance;
    }

    public String getDeviceId() {
        return this.deviceId;
    }

    public Environment2 getCurrentEnvironment() {
        return this.currentEnvironment;
    }

    public Environment2[] getEnvironments() {
        return this.environments;
    }

    public WeightStore getWeightStore() {
        return this.runnerWeightStore;
    }

    /**
     * A null environment leaves the selection unchanged, and a null context changes it only in
     * memory. commit writes synchronously, so the name is stored before the method returns.
     */
    public void setCurrentEnvironment(Environment2 environment, Context context) {
        if (environment != null) {
            this.currentEnvironment = environment;
        }
        if (context != null) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("PREF_CURRENT_ENVIRONMENT_NAME", environment.getName()).commit();
        }
    }
}
