package startup;

import android.app.Application;

/**
 * The first step of RunnerAndroidApplication.onCreate, run before the application instance is
 * published, so it must not reach RunnerAndroidApplication.getInstance(). The app has no early
 * process set-up of its own; the step stays as the start path's hook.
 */
public final class AppStartup {

    private AppStartup() {
    }

    public static void init(Application application) {
    }
}
