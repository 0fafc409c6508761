package datasetconfig;

/**
 * What the dataset layer sends with every request: the app's name on the server and its version.
 */
public class DatasetConfig {

    private final String serverAppName;
    private final String appVersion;

    public DatasetConfig(String serverAppName, String appVersion) {
        this.serverAppName = serverAppName;
        this.appVersion = appVersion;
    }

    public String getServerAppName() {
        return serverAppName;
    }

    public String getAppVersion() {
        return appVersion;
    }
}
