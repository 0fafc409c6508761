package runnerapi;

import com.pelvivio.runner.dataset.retrofit.config.Environment;

/**
 * Which back end the dataset Retrofit endpoints talk to, and whether their calls are trace-logged.
 * RunnerAndroidApplication.initServices sets it from the app's environment setting.
 */
public final class RunnerApiConfig {

    private static final RunnerApiConfig INSTANCE = new RunnerApiConfig();

    private Environment environment = Environment.PROD;
    private boolean traceLogging;

    private RunnerApiConfig() {
    }

    public static RunnerApiConfig getInstance() {
        return INSTANCE;
    }

    /**
     * A null environment keeps the current one.
     */
    public RunnerApiConfig setEnvironment(Environment environment) {
        if (environment != null) {
            this.environment = environment;
        }
        return this;
    }

    public void initialize(String appName, String versionLabel, boolean traceLogging) {
        this.traceLogging = traceLogging;
    }

    public Environment getEnvironment() {
        return environment;
    }

    public boolean isTraceLogging() {
        return traceLogging;
    }
}
