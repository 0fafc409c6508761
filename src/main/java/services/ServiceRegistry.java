package services;

import android.app.Application;

/**
 * Holds the Application for the app's services once initServices has set everything up.
 */
public final class ServiceRegistry {

    private static final ServiceRegistry INSTANCE = new ServiceRegistry();

    private Application application;

    private ServiceRegistry() {
    }

    public static ServiceRegistry getInstance() {
        return INSTANCE;
    }

    public void register(Application application) {
        this.application = application;
    }

    /**
     * Null before register.
     */
    public Application getApplication() {
        return application;
    }
}
