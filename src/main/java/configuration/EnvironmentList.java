package configuration;

/**
 * The resources that describe the passport environments: three string arrays of equal length (the
 * "passport_mobile_server" URLs, the environment ids and their "passport_server" URLs, in the order
 * PassportEnvironmentManager passes the app's environment arrays) and the string naming the default
 * environment id.
 */
public final class EnvironmentList {
    final int idsArray;
    final int passportServersArray;
    final int passportMobileServersArray;
    final int defaultIdString;

    private EnvironmentList(int idsArray, int passportServersArray, int passportMobileServersArray, int defaultIdString) {
        this.idsArray = idsArray;
        this.passportServersArray = passportServersArray;
        this.passportMobileServersArray = passportMobileServersArray;
        this.defaultIdString = defaultIdString;
    }

    public static EnvironmentList of(int passportMobileServersArray, int idsArray, int passportServersArray,
            int defaultIdString) {
        return new EnvironmentList(idsArray, passportServersArray, passportMobileServersArray, defaultIdString);
    }
}
