/*
 * Keeps the one process-wide UserSession in static state. A session is created at class load, and
 * again on restoreSession, whenever PassportManager has a current token. logout signs out, clears
 * and drops the session, then notifies the listener set through setLogoutListener.
 */
package aps.runner.user;

import com.pelvivio.consumer.passport.PassportManager;

import auth.LogoutListener;

final class SessionHolder {
    public static final SessionHolder INSTANCE;
    private static LogoutListener logoutListener;
    private static UserSession session;

    static {
        SessionHolder sessionHolder = new SessionHolder();
        INSTANCE = sessionHolder;
        if (PassportManager.COMPANION.getCurrentToken() != null) {
            session = new UserSession();
        }
    }

    private SessionHolder() {
    }

    public final UserSession getSession() {
        return session;
    }

    /**
     * A session alone is not enough; it also needs a loaded profile.
     */
    public final boolean isLoggedIn() {
        UserSession current = session;
        if (current != null) {
            return current.hasProfile();
        }
        return false;
    }

    public final synchronized void logout() {
        // Passport sign-out comes first, and the listener is told last, once the session is
        // already gone.
        PassportManager.COMPANION.logout();
        UserSession current = session;
        if (current != null) {
            current.clear();
        }
        session = null;
        LogoutListener listener = logoutListener;
        if (listener != null) {
            listener.onLogout();
        }
    }

    public final synchronized void restoreSession() {
        if (PassportManager.COMPANION.getCurrentToken() != null) {
            session = new UserSession();
        }
    }

    public final void setLogoutListener(LogoutListener listener) {
        logoutListener = listener;
    }
}
