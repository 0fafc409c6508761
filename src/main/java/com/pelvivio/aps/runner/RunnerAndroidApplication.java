/*
 * Acts as the process-wide Application object. onCreate builds shared state in a fixed order:
 * request queue, environment config, signature check, preferences, notifiers, training plans,
 * trainer, then the services set up in initServices. Static getters reach that state through the
 * instance field. Two Observable channels fan events out: workoutNotifier carries string keys such
 * as "workout" or "settings_trainer", and networkNotifier carries the connectivity boolean on each
 * change. Edits to the trainer or volume preferences come back through onSharedPreferenceChanged,
 * and static flags gate when a network change may send WorkoutSyncService a command.
 */
package com.pelvivio.aps.runner;

import app.runner.EnvironmentManager;
import app.runner.OkHttpStack;
import app.events.LoginStatusChangedEvent;
import app.events.LogoutRequestedEvent;
import app.playlist.SoundPlayer;
import app.utils.BitmapMemoryCache;
import app.utils.UpgradeHelper;
import app.utils.UserIdStore;
import app.analytics.AppContentRepository;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.annotation.StringRes;
import androidx.multidex.MultiDex;

import aps.runner.user.UserSession;

import com.pelvivio.aps.runner.config.ActivityLifecycleManager;
import com.pelvivio.aps.runner.model.data.plan.TrainingPlan;
import com.pelvivio.aps.runner.model.data.plan.TrainingPlanManager;
import com.pelvivio.aps.runner.model.data.trainer.Trainer;
import com.pelvivio.aps.runner.model.data.trainer.TrainerManager;
import com.pelvivio.aps.runner.model.dispatchers.Dispatcher;
import com.pelvivio.aps.runner.receiver.NetworkChangeReceiver;
import com.pelvivio.aps.runner.service.WorkoutSyncService;
import com.pelvivio.aps.tenk.R;
import com.pelvivio.as3client.AS3Client;
import com.pelvivio.mobile.reminder.ExecuteCallback;
import com.pelvivio.runner.dataset.retrofit.config.Environment;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;

import app.net.http.RequestQueueFactory;

import dataset.DatasetManager;
import datasetconfig.DatasetConfig;
import runnerapi.RunnerApiConfig;
import services.ServiceRegistry;
import spider.SpiderTracker;
import startup.AppStartup;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;

public class RunnerAndroidApplication extends Application implements SharedPreferences.OnSharedPreferenceChangeListener {

    public void setMessagesUpdated(boolean messagesUpdated) {
        this.messagesUpdated = messagesUpdated;
    }

    /**
     * Computed once in onCreate, before initServices, because getVersionLabel reads it and
     * initServices passes that label to RunnerApiConfig.
     */
    private boolean signatureValid;

    public boolean isSignatureValid() {
        return signatureValid;
    }

    /**
     * Static, so it is shared with any caller in the process; setNetworkConnected only sends the
     * sync command on reconnect while this is true.
     */
    public static void setSyncEnabled(boolean b) {
        syncEnabled = b;
    }

    /**
     * A sync asked for while syncing was off; WorkoutSyncService clears it once a sync runs.
     */
    public static void setSyncPending(boolean b) {
        syncPending = b;
    }

    public void logEvent(String event) {
        android.util.Log.d("RunnerAndroidApplication", event);
    }

    private static boolean checkSignature(Context context) {
        try {
            // The ComponentName is used only to resolve this application's package name, whose
            // signing certificates are then read.
            ComponentName comp = new ComponentName(context, RunnerAndroidApplication.class.getName());
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(comp.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] sigs = pinfo.signatures;

            // Only the first signing certificate is compared, as its character string, with this
            // expected value (a host that reports no signatures counts as a mismatch).
            // expected value. Any other certificate, an empty array or a failed package lookup
            // makes the method return false.
            if (sigs != null && sigs.length > 0 && ("3082026b308201d4a00302010202044d59aaba300d06092a864886f70d0101050500307a310b3009060355040613025553310b3009060355040813024341311230100603550407130953616e20446965676f311b3019060355040a131254686520416374697665204e6574776f726b31143012060355040b130b466f756e646174696f6e73311730150603550403130e416374697665204e6574776f726b301e170d3131303231343232323034325a170d3336303230383232323034325a307a310b3009060355040613025553310b3009060355040813024341311230100603550407130953616e20446965676f311b3019060355040a131254686520416374697665204e6574776f726b31143012060355040b130b466f756e646174696f6e73311730150603550403130e416374697665204e6574776f726b30819f300d06092a864886f70d010101050003818d003081890281810099d8208b42280fd2faa0184911a7207b35d28f5a01c6bb69a3329c6a4ad90c81749bd511588e9b52abeb95283ff5d0368ac7de72b407a5933ede0a2cbee2830adaed4387b8f42e430738887d41c90a5f32b33852aee93a11f12f492adfbbb7406c44d7e471bd91f577b278dcd37aefbfeec2191c6abf4054a098a81a161acfd50203010001300d06092a864886f70d0101050500038181005e4eecd3e35a2bd0e2ac65bbff47d950d092ca040ddab8e2e234d7a386c1d61fd551c489ce7b1d877d7344e85a5ba442138a264a5ed3de082c3c34d675b74dec3a93abd878e59fbe51c1146494c166786cd070072ddf2cd39d9e696f5785a024ce802b4f0424cb18ff78f27107363210bd32a7cba1514bfe8260263f59de03d2"
                    .equals(sigs[0].toCharsString()))) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            //do nothing
        }
        return false;
    }

    public static AS3Client.ConfigEnvironment getConfigEnvironment() {
        // Hyphens become underscores because enum constant names cannot hold them, so a name like
        // a-b is looked up as a_b. valueOf is case-sensitive, and any name with no matching
        // constant falls back to PROD.
        String name = instance.appConfig.getCurrentEnvironment().getName().replaceAll("-", "_");

        try {
            return AS3Client.ConfigEnvironment.valueOf(name);
        } catch (IllegalArgumentException ex) {
            return AS3Client.ConfigEnvironment.PROD;
        }
    }

    /**
     * Overrides both notifyObservers forms to call setChanged first, so every notify call reaches
     * observers; plain Observable drops a notification when no change was marked.
     */
    class NotifyingObservable extends Observable {

        @Override
        public void notifyObservers(final Object data) {
            setChanged();
            data.toString();
            super.notifyObservers(data);
        }

        @Override
        public void notifyObservers() {
            setChanged();
            super.notifyObservers();
        }
    }

    /**
     * Static copy of the last connectivity state that setNetworkConnected accepted; it is compared
     * against each new report so that only transitions act.
     */
    private static boolean networkConnected;
    private NotifyingObservable workoutNotifier;
    private Observable networkNotifier;
    private SharedPreferences preferences;
    private SoundPlayer volumeController;
    /**
     * Assigned in onCreate; every static getter that goes through it throws NullPointerException
     * if called before then.
     */
    private static RunnerAndroidApplication instance;
    private static RequestQueue requestQueue;
    private static String serverAppName;
    private static String externalAppName;
    private Trainer trainer;
    private TrainingPlan defaultPlan;
    private TrainingPlan freerunPlan;
    private ImageLoader imageLoader;
    private BitmapMemoryCache imageCache;
    private static boolean ready;
    private static boolean syncEnabled;
    private static boolean syncPending;
    private EnvironmentManager appConfig;
    private ExecuteCallback messageCallback;
    private boolean messagesUpdated = false;

    /**
     * Does nothing until defaultPlan is loaded, since TrainerManager resolves the trainer against
     * that plan. The id comes from the saved preference, or the default_trainer_id resource when
     * none is saved. Observers then get the "settings_trainer" key, and after that a
     * LogoutRequestedEvent is posted.
     */
    private void loadTrainer() {
        if (defaultPlan != null) {
            String trainerId = preferences.getString("settings_trainer",
                getResources().getString(R.string.default_trainer_id));

            trainer = TrainerManager.getInstance().getTrainer(trainerId, defaultPlan);
            workoutNotifier.notifyObservers("settings_trainer");

            LogoutRequestedEvent.post();
        }
    }

    public static EnvironmentManager getAppConfig() {
        return instance.appConfig;
    }

    public static String getExternalAppName() {
        return externalAppName;
    }

    public static String getServerAppName() {
        return serverAppName;
    }

    public static String getBaseUrl() {
        return instance.appConfig.getCurrentEnvironment().getBaseUrl();
    }

    public static RequestQueue getRequestQueue() {
        return requestQueue;
    }

    /**
     * Uses the format overload only when arguments are given, so a call with no params returns the
     * raw resource text without format processing.
     */
    public static String getString2(@StringRes int resId, String... params) {
        if (params.length > 0) {
            return instance.getString(resId, params);
        } else {
            return instance.getString(resId);
        }
    }

    /**
     * Null or empty input, or a name with no matching constant after hyphens become underscores,
     * yields PROD instead of an exception.
     */
    private Environment toRunnerEnvironment(String env) {
        if (!TextUtils.isEmpty(env)) {
            final String runnerEnv = env.replaceAll("-", "_");

            try {
                return Environment.valueOf(runnerEnv);
            } catch (IllegalArgumentException ignored) {
            }
        }
        return Environment.PROD;
    }

    /**
     * Same mapping as toRunnerEnvironment, but into the tracker's own Environment enum, which is a
     * distinct type with its own constants.
     */
    private com.ralnoro.consumer.spider.config.Environment toSpiderEnvironment(String env) {
        if (!TextUtils.isEmpty(env)) {
            final String spiderEnv = env.replaceAll("-", "_");

            try {
                return com.ralnoro.consumer.spider.config.Environment.valueOf(spiderEnv);
            } catch (IllegalArgumentException ignored) {
            }
        }

        return com.ralnoro.consumer.spider.config.Environment.PROD;
    }

    public static RunnerAndroidApplication getInstance() {
        return instance;
    }

    /**
     * A missing package entry for this application is rethrown unchecked rather than returning a
     * placeholder; getVersionLabel instead returns "Unknown".
     */
    public static String getVersionName() {
        try {
            return instance.getPackageManager().getPackageInfo(instance.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    public static int getVersionCode() {
        try {
            return instance.getPackageManager().getPackageInfo(instance.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    public String getVersionLabel() {
        try {
            String env = "PROD";
            String apostrophe = "";
            if (!TextUtils.isEmpty(env) && !env.equals("PROD")) {
                apostrophe = "'";
            }
            // A failed signature check marks the label, so a version name v is reported as v-***.
            String tilde = isSignatureValid() ? "" : "-***";
            return apostrophe + getPackageManager().getPackageInfo(getPackageName(), 0).versionName + tilde;
        } catch (PackageManager.NameNotFoundException e) {
            return "Unknown";
        }
    }

    public static boolean isNetworkAvailable() {
        return NetworkChangeReceiver.isNetworkAvailable(instance);
    }

    public static boolean isReady() {
        return ready;
    }

    public static boolean isSyncEnabled() {
        return syncEnabled;
    }

    public void notifyObservers2(Object obj) {
        workoutNotifier.notifyObservers(obj);
    }

    public void notifyWorkoutChanged() {
        workoutNotifier.notifyObservers("workout");
    }

    public void notifyWorkoutDeleted() {
        workoutNotifier.notifyObservers("workout_deleted");
    }

    /**
     * Repeated reports of the same state return early, so observers and the sync service react
     * only to transitions. On a transition to connected, command 1 goes to WorkoutSyncService only
     * while sync is enabled. On a transition to disconnected, startSync is called. In both cases
     * networkNotifier then receives the new boolean.
     */
    public void setNetworkConnected(boolean networkConnected) {
        if (RunnerAndroidApplication.networkConnected == networkConnected) return;
        RunnerAndroidApplication.networkConnected = networkConnected;

        if (RunnerAndroidApplication.networkConnected) {
            if (isSyncEnabled()) {
                WorkoutSyncService.sendCommand(this, 1);
            }
        } else {
            WorkoutSyncService.startSync();
        }

        networkNotifier.notifyObservers(RunnerAndroidApplication.networkConnected);
    }

    public void removeObserver(Observer observer) {
        workoutNotifier.deleteObserver(observer);
    }

    /**
     * Needs requestQueue and appConfig set first: the image loader wraps the queue, and the
     * message URL is the current environment's base URL with the static_message_path resource
     * appended.
     */
    public void initServices() {
        this.imageCache = new BitmapMemoryCache(0.25f);
        this.imageLoader = new ImageLoader(requestQueue, imageCache);
        String staticMessageUrl = RunnerAndroidApplication.getBaseUrl().concat(getResources().getString(R.string.static_message_path));
        AppContentRepository.getInstance().initialize(requestQueue, staticMessageUrl);

        // When the repository has no content, the bundled dynamicMessages.json asset is used
        // instead. A read failure leaves prefetchedMessages null, and parse errors are swallowed,
        // so startup continues without messages.
        if (AppContentRepository.getInstance().loadContent() == null) {
            String prefetchedMessages = null;
            try {
                InputStream inputStream = getAssets().open("dynamicMessages.json");
                int size = inputStream.available();

                byte[] buffer = new byte[size];
                inputStream.read(buffer);
                inputStream.close();
                prefetchedMessages = new String(buffer, StandardCharsets.UTF_8);
            } catch (IOException e) {
            }

            if (prefetchedMessages != null) {
                try {
                    AppContentRepository.getInstance().parseContent(prefetchedMessages);
                } catch (RuntimeException e) {
                    // if unable to parse it there's not much more we can do it at this point
                }
            }
        }

        String appName = getServerAppName();
        // The environment name feeds three places: the tracker enum, the session, which gets it in
        // lower case, and the runner API enum, which falls back to PROD when unknown.
        String labCode = appConfig.getCurrentEnvironment().getName();

        final com.ralnoro.consumer.spider.config.Environment spiderEnvironment = toSpiderEnvironment(labCode);

        SpiderTracker.init(this, appName, spiderEnvironment, false);

        final String clientId = getString(R.string.app_name_for_server);
        final String passportClientId = getString(R.string.app_id_passport);
        final String redirectUri = getString(R.string.app_auth_redirect_uri);

        // The supplied callback posts LoginStatusChangedEvent with false whenever the session
        // invokes it.
        UserSession.initialize(this, clientId, passportClientId, redirectUri, labCode.toLowerCase(), false, () -> LoginStatusChangedEvent.post(false));

        Dispatcher.DispatcherPool.createDispatchers();
        UpgradeHelper.initUpgradeReminder();
        RunnerApiConfig.getInstance()
            .setEnvironment(toRunnerEnvironment(appConfig.getCurrentEnvironment().getName()))
            .initialize(getServerAppName(), getVersionLabel(), false);
        ServiceRegistry.getInstance().register(this);
    }

    /**
     * Reloads the plan from TrainingPlanManager on every call and caches it in freerunPlan, which
     * getFreerunPlanField returns without reloading.
     */
    public TrainingPlan getFreerunPlan() {
        String id = getString(R.string.training_plan_id_freerun);
        freerunPlan = TrainingPlanManager.getInstance().getTrainingPlan(this, id);
        return freerunPlan;
    }

    /**
     * Skipped while volumeController is null; a volume that was never saved is applied as 100.
     */
    public void applyVolume() {
        if (volumeController != null) {
            volumeController.setVolume(preferences.getInt("settings_volume", 100));
        }
    }

    /**
     * Must run before the trainer can resolve, because loadTrainer reads defaultPlan; if the
     * manager returns null, the trainer keeps its previous value.
     */
    public TrainingPlan loadDefaultPlan() {
        String id = getResources().getString(R.string.default_training_plan_id);
        defaultPlan = TrainingPlanManager.getInstance().getTrainingPlan(this, id);
        loadTrainer();
        return defaultPlan;
    }

    public void clearState() {
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // Runs here, before onCreate, so classes in secondary dex files can be loaded during the
        // rest of startup.
        MultiDex.install(this);
    }

    public void addObserver(Observer o) {
        workoutNotifier.addObserver(o);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        AppStartup.init(this);
        // Set early because the static getters and later steps such as initServices and getBaseUrl
        // reach the instance through it.
        instance = this;

        serverAppName = getString(R.string.app_name_for_server);
        externalAppName = getString(R.string.app_name_for_external);

        // Initialise dataset manager
        // Build the configuration
        String appVersion = getString(R.string.app_version);
        DatasetConfig config = new DatasetConfig(serverAppName, appVersion);
        DatasetManager.initialize(this, config);

        UserIdStore.ensureUserId();

        requestQueue = RequestQueueFactory.newRequestQueue(this, new OkHttpStack());
        appConfig = EnvironmentManager.getInstance(this);
        signatureValid = checkSignature(this);
        // The listener is registered before the notifiers and plans exist; a preference change
        // delivered this early would reach loadTrainer with defaultPlan still null, which
        // loadTrainer treats as a no-op.
        preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        preferences.registerOnSharedPreferenceChangeListener(this);
        workoutNotifier = new NotifyingObservable();
        volumeController = new SoundPlayer();

        // Created before the receiver is registered, because setNetworkConnected notifies through
        // it on every transition.
        networkNotifier = new NotifyingObservable();
        NetworkChangeReceiver.registerNetworkReceiver(this);
        // The initial state is written straight to the field, bypassing setNetworkConnected, so
        // startup sends no sync command and no network notification.
        networkConnected = NetworkChangeReceiver.isNetworkAvailable(this);

        // Order matters: the default plan loads before the trainer, which needs preferences and
        // workoutNotifier already set, and volumeController must exist before applyVolume.
        loadDefaultPlan();
        getFreerunPlan();
        applyVolume();
        ready = false;

        initServices();
        // Services are up: sync commands (and the one a returning network sends) may run from now on.
        setSyncEnabled(true);

        // Callback handed out through getMessageCallback; each update sets messagesUpdated, which
        // only setMessagesUpdated clears.
        messageCallback = new ExecuteCallback() {
            @Override
            public void onMessageUpdated() {
                RunnerAndroidApplication.this.setMessagesUpdated(true);
            }
        };

        registerActivityLifecycleCallbacks(ActivityLifecycleManager.getInstance().getLifecycleCallbacks());
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preference, String key) {
        if (key != null && key.equals("settings_trainer")) {
            loadTrainer();
        } else if (key != null && key.equals("settings_volume")) {
            applyVolume();
        }
    }

    public boolean isMessagesUpdated() {
        return messagesUpdated;
    }

    public Trainer getTrainer() {
        return trainer;
    }

    public TrainingPlan getDefaultPlan() {
        return defaultPlan;
    }

    /**
     * Returns the cached plan without reloading; it is null until getFreerunPlan has run, which
     * onCreate does.
     */
    public TrainingPlan getFreerunPlanField() {
        return freerunPlan;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public SoundPlayer getVolumeController() {
        return volumeController;
    }

    public ExecuteCallback getMessageCallback() {
        return messageCallback;
    }
}
