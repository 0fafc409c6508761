package spider;

import android.content.Context;

import com.ralnoro.consumer.spider.config.Environment;

/**
 * The spider API clients' start-up hook. ApiClientFactory builds those clients from the app's environment
 * setting (AppConfig), so nothing here is kept.
 */
public final class SpiderTracker {

    private SpiderTracker() {
    }

    public static void init(Context ctx, String name, Environment env, boolean trace) {
    }
}
