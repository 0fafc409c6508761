/*
 * Broadcasts the login state on the shared bus as a flag that cannot change after construction.
 */
package app.events;

public class LoginStatusChangedEvent
{
    private final boolean mLoggedIn;

    private LoginStatusChangedEvent(boolean loggedIn)
    {
        mLoggedIn = loggedIn;
    }

    /**
     * Posts first, and only then, when loggedIn is false, runs the private logout hook.
     */
    public static void post(boolean loggedIn)
    {
        EventBusHolder.getBus().post(new LoginStatusChangedEvent(loggedIn));

        if (!loggedIn) {
            onLoggedOut();
        }
    }

    private static void onLoggedOut() {

    }

    public boolean isLoggedIn()
    {
        return mLoggedIn;
    }

    @Override
    public String toString() {
        return "LoginStatusChangedEvent{" +
                "mLoggedIn=" + mLoggedIn +
                '}';
    }
}
