package auth;

/**
 * Told when the user has been signed out.
 */
public interface LogoutListener {
    void onLogout();
}
