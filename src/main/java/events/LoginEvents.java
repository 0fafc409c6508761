package events;

import app.events.EventBusHolder;

/**
 * Posted when a screen sees the login state change; carries the new state.
 */
public class LoginEvents {
    private final boolean loggedIn;

    private LoginEvents(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public static void notifyLoginChanged(boolean loggedIn) {
        EventBusHolder.getBus().post(new LoginEvents(loggedIn));
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }
}
