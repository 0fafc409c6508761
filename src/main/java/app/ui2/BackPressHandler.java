/*
 * Declares one back-press hook that returns a boolean to its caller.
 */
package app.ui2;

public interface BackPressHandler {
    boolean handleBackPressed();
}
