/*
 * Reads the environment resources named by an EnvironmentList into Environment objects keyed by
 * id, and keeps the chosen id in a private preferences file. The Builder only carries the context
 * and the list to the private constructor, which does all the reading at once. getStore looks up
 * the saved id and falls back to the default id. switchEnvironment saves only ids that were
 * loaded.
 */
package configuration;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The passport environments read from the app's resources, and the one in use, which is kept in
 * SharedPreferences across starts.
 */
public final class PassportClient {
    private static final String PREFS = "passport.environment";
    private static final String CURRENT = "current";

    private final Map<String, Environment> environments;
    private final SharedPreferences prefs;
    private final String defaultId;

    private PassportClient(Context context, EnvironmentList list) {
        Resources res = context.getResources();
        String[] ids = res.getStringArray(list.idsArray);
        String[] servers = res.getStringArray(list.passportServersArray);
        String[] mobileServers = res.getStringArray(list.passportMobileServersArray);
        // LinkedHashMap keeps the resource order of the ids. The three arrays are indexed
        // together, so servers and mobileServers must be at least as long as ids or the loop
        // throws. A repeated id keeps the values of its last position.
        environments = new LinkedHashMap<>();
        for (int i = 0; i < ids.length; i++) {
            Map<String, String> values = new HashMap<>();
            values.put("passport_server", servers[i]);
            values.put("passport_mobile_server", mobileServers[i]);
            environments.put(ids[i], new Environment(ids[i], values));
        }
        defaultId = res.getString(list.defaultIdString);
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * The environment in use.
     */
    public Environment getStore() {
        Environment current = environments.get(getCurrentEnvironmentId());
        // Falls back when the saved id is no longer among the resources. The result is null if the
        // default id is missing as well.
        return current != null ? current : environments.get(defaultId);
    }

    public String getCurrentEnvironmentId() {
        return prefs.getString(CURRENT, defaultId);
    }

    /**
     * Null for an id no environment has.
     */
    public Environment findEnvironment(String id) {
        return environments.get(id);
    }

    public void switchEnvironment(Context context, String serverId) {
        if (environments.containsKey(serverId)) {
            prefs.edit().putString(CURRENT, serverId).apply();
        }
    }

    public static final class Builder {
        private final Context context;
        private final EnvironmentList list;

        public Builder(Context context, EnvironmentList list) {
            this.context = context;
            this.list = list;
        }

        public PassportClient build() {
            return new PassportClient(context, list);
        }
    }
}
