/*
 * Holds the settings captured when the reminder is initialized: the server environment, app name
 * and version, the URL opened for upgrading, and which AlertDialog class the alert uses. Values
 * are set only in the constructors and read through getters, and getEndPoint resolves the base URL
 * from the chosen Environment constant.
 */
package com.pelvivio.mobile.reminder;

/**
 * Config
 */
public class Config {

    private Environment mEnv;
    private String mAppName;
    private String mAppVersion;
    private String mUpgradeUrl;
    private boolean mUseV7Support;
    private final static int API_VERSION = 1;

    /**
     * The four-argument form defaults useV7Support to true, the same default UpgradeReminder's
     * shorter initialize passes.
     */
    public Config(Environment env,
                  String appName,
                  String appVersion,
                  String upgradeUrl) {

        mEnv = env;
        mAppName = appName;
        mAppVersion = appVersion;
        mUpgradeUrl = upgradeUrl;
        mUseV7Support = true;
    }

    public Config(Environment env,
                  String appName,
                  String appVersion,
                  String upgradeUrl,
                  boolean useV7Support) {

        mEnv = env;
        mAppName = appName;
        mAppVersion = appVersion;
        mUpgradeUrl = upgradeUrl;
        mUseV7Support = useV7Support;
    }

    public int getApiVersion() {
        return API_VERSION;
    }

    public String getAppName() {
        return mAppName;
    }

    public String getAppVersion() {
        return mAppVersion;
    }

    /**
     * Reads the private field of the nested enum directly, which Java allows within the same
     * top-level class.
     */
    public String getEndPoint() {
        return mEnv.mEndPoint;
    }

    public String getUpgradeUrl() { return mUpgradeUrl; }

    public boolean isUseV7Support() { return mUseV7Support; }

    /**
     * Each constant carries the base URL that RestHelper hands to Retrofit for every network call.
     */
    public enum Environment {

        PING("https://reminder-vip.ping.dev.example"),
        INT("https://reminder-vip.int.dev.example"),
        QA("https://reminder-vip.qa.dev.example"),
        REG("https://reminder-vip.reg.dev.example"),
        STAGE("https://reminder-vip.stage.dev.example"),
        PROD("https://reminder.example");

        private String mEndPoint;

        private Environment(String endPoint) {
            this.mEndPoint = endPoint;
        }
    }
}
