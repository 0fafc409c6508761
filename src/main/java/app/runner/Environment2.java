package app.runner;

/**
 * One entry of the app's environment setting (R.array.environments with its URL arrays): the
 * mobile service the clients talk to and the profile web site.
 */
public class Environment2 {

    private final String name;
    private final String mobileServiceBaseUrl;
    private final String profileServiceBaseUrl;

    public Environment2(String name, String mobileServiceBaseUrl, String profileServiceBaseUrl) {
        this.name = name;
        this.mobileServiceBaseUrl = mobileServiceBaseUrl;
        this.profileServiceBaseUrl = profileServiceBaseUrl;
    }

    public String getName() {
        return name;
    }

    /**
     * The mobile service base URL.
     */
    public String getBaseUrl() {
        return mobileServiceBaseUrl;
    }

    /**
     * The server this environment points at, as the environment switcher lists it.
     */
    public String getServerUrl() {
        return mobileServiceBaseUrl;
    }

    /**
     * The profile web site's base URL.
     */
    public String getWebUrl() {
        return profileServiceBaseUrl;
    }
}
