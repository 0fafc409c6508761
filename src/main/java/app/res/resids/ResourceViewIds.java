/*
 * Provides a lone int constant, ID, that callers reference statically.
 */
package app.res.resids;

public abstract class ResourceViewIds {
    public static final int ID = 2131165345;
}
