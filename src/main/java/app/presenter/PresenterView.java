package app.presenter;

/**
 * Marker for the views a presenter is attached to.
 */
public interface PresenterView {
}
