package app.ui2;

/**
 * Marker for what holds the app's loaded resources (ResourceCache).
 */
public interface ResourceProvider {
}
