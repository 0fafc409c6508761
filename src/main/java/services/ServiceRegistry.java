package services;

import android.app.Application;

/**
 * Told by initServices that the app's services are set up; nothing asks it for the Application.
 */
public final class ServiceRegistry {

    private static final ServiceRegistry INSTANCE = new ServiceRegistry();

    private ServiceRegistry() {
    }

    public static ServiceRegistry getInstance() {
        return INSTANCE;
    }

    public void register(Application application) {
    }
}
