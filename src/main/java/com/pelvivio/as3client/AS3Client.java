package com.pelvivio.as3client;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.pelvivio.aps.runner.RunnerAndroidApplication;

/**
 * The event-search (AS3) client: the search URL and API key of the environment the app runs
 * against, and the Volley queue the searches go through.
 */
public final class AS3Client {

    /**
     * Named as the app's environments are (RunnerAndroidApplication.getConfigEnvironment), each with
     * its API key; the search is served on that environment's mobile service host.
     */
    public enum ConfigEnvironment {
        DR("as3-dr"),
        PROD("as3-prod"),
        GCP_QA("as3-qa"),
        GCP_PROD("as3-gcp");

        private final String apiKey;

        ConfigEnvironment(String apiKey) {
            this.apiKey = apiKey;
        }
    }

    private static final String SEARCH_PATH = "as3/search";

    private static RequestQueue requestQueue;
    private static ConfigEnvironment environment = ConfigEnvironment.PROD;
    private static String baseUrl;

    private AS3Client() {
    }

    /**
     * env is a ConfigEnvironment name; an unknown one falls back to PROD. The search URL is taken
     * from the app's current environment setting.
     */
    public static void initialize(RequestQueue queue, String env) {
        requestQueue = queue;
        try {
            environment = ConfigEnvironment.valueOf(env);
        } catch (IllegalArgumentException | NullPointerException e) {
            environment = ConfigEnvironment.PROD;
        }
        String host = RunnerAndroidApplication.getBaseUrl();
        baseUrl = (host.endsWith("/") ? host : host + "/") + SEARCH_PATH;
    }

    public static String getBaseUrl() {
        return baseUrl;
    }

    public static String getApiKey() {
        return environment.apiKey;
    }

    public static void addRequest(Request request) {
        requestQueue.add(request);
    }
}
