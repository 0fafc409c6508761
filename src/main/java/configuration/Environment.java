package configuration;

import java.util.Map;

/**
 * One passport environment: its id and its configuration values by key.
 */
public final class Environment {
    private final String serverId;
    private final Map<String, String> values;

    Environment(String serverId, Map<String, String> values) {
        this.serverId = serverId;
        this.values = values;
    }

    public String getServerId() {
        return serverId;
    }

    /**
     * Null when the environment has no value under the key.
     */
    public String getValue(String key) {
        return values.get(key);
    }
}
