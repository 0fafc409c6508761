/*
 * Holds one Android resource identifier as a compile-time constant.
 */
package app.resources;

public abstract class ResourceIds {
    public static final int resId = 2131492972;
}
