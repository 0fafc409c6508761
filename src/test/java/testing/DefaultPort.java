package testing;

import localbackend.LocalBackend;

/**
 * The local back end on https's default port as well, for the clients whose code writes a host name without a port
 * (the reminder's environments, the dataset layer's RetrofitFactory); the hosts file points those names here.
 */
public final class DefaultPort {
    private static boolean started;

    private DefaultPort() {
    }

    public static synchronized void start() {
        Backend.start();
        if (started) return;
        started = true;
        try {
            LocalBackend.start(0, 443);
        } catch (IllegalStateException servedAlready) {
            // another test run on this machine serves it already
        }
    }
}
