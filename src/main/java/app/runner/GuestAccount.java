/*
 * Eagerly created singleton account that always reports signed out; getInstance returns that one
 * object.
 */
package app.runner;

public class GuestAccount extends Account {

    private static Account instance = new GuestAccount();

    private GuestAccount() {
    }

    public static Account getInstance() {
        return instance;
    }

    @Override
    public boolean isSignedIn() {
        return false;
    }
}
