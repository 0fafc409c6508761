/*
 * Exposes one fixed int constant named ID, read without creating an instance.
 */
package app.res.resids;

public abstract class ResourceLayouts {
    public static final int ID = 2130969034;
}
