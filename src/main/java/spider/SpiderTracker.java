package spider;

import android.content.Context;

import com.ralnoro.consumer.spider.config.Environment;

/**
 * The spider API clients' start-up settings: the app name the requests carry, the spider
 * environment chosen from the app's environment setting, and whether calls are trace-logged.
 */
public final class SpiderTracker {

    private static String appName;
    private static Environment environment = Environment.PROD;
    private static boolean traceLogging;

    private SpiderTracker() {
    }

    public static void init(Context ctx, String name, Environment env, boolean trace) {
        appName = name;
        environment = env != null ? env : Environment.PROD;
        traceLogging = trace;
    }

    public static String getAppName() {
        return appName;
    }

    public static Environment getEnvironment() {
        return environment;
    }

    public static boolean isTraceLogging() {
        return traceLogging;
    }
}
