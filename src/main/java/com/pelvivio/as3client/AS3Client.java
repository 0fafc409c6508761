package com.pelvivio.as3client;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.pelvivio.runner.dataset.retrofit.config.Environment;

/**
 * The event-search (AS3) client: the search URL and API key of the environment the app runs
 * against, and the Volley queue the searches go through.
 */
public final class AS3Client {

    /**
     * Named as the app's environments are (RunnerAndroidApplication.getConfigEnvironment); the
     * search is served under the mobile host of the same-named dataset Environment.
     */
    public enum ConfigEnvironment {
        DR("as3-dr"),
        PROD("as3-prod"),
        GCP_QA("as3-qa"),
        GCP_PROD("as3-gcp");

        private static final String SEARCH_PATH = "/as3/search";
        private final String apiKey;

        ConfigEnvironment(String apiKey) {
            this.apiKey = apiKey;
        }

        String getBaseUrl() {
            return Environment.valueOf(name()).getMobileBaseUrl() + SEARCH_PATH;
        }
    }

    private static RequestQueue requestQueue;
    private static ConfigEnvironment environment = ConfigEnvironment.PROD;

    private AS3Client() {
    }

    /**
     * env is a ConfigEnvironment name; an unknown one falls back to PROD.
     */
    public static void initialize(RequestQueue queue, String env) {
        requestQueue = queue;
        try {
            environment = ConfigEnvironment.valueOf(env);
        } catch (IllegalArgumentException | NullPointerException e) {
            environment = ConfigEnvironment.PROD;
        }
    }

    public static String getBaseUrl() {
        return environment.getBaseUrl();
    }

    public static String getApiKey() {
        return environment.apiKey;
    }

    public static void addRequest(Request request) {
        requestQueue.add(request);
    }
}
