/*
 * Declares a single no-argument refresh hook for implementers to supply.
 */
package app.ui2;

@SuppressWarnings("unused")
public interface Refreshable {
    void refresh();
}
