/*
 * Supplies a path split on '/' by PathUtils; its first segment keys a shared scope.
 */
package app.bus;

public interface PathSource {
    String path();
}
