package app.work.runner;

import java.util.WeakHashMap;

final class ProcessRegistry {

    /**
     * Shared instance.
     */
    public static final ProcessRegistry instance = new ProcessRegistry();

    /**
     * Returns the shared weak map.
     */
    public final WeakHashMap getRegistry() {
        return registry;
    }

    /**
     * Private constructor
     */
    private ProcessRegistry() {}

    /**
     * Every call shares this one static map. Weak keys let an entry drop once its key is no longer
     * strongly reachable.
     */
    private static final WeakHashMap registry = new WeakHashMap<>();
}
