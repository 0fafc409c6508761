/*
 * Holds one compile-time int constant, ID, that code reads statically.
 */
package app.res.layoutstr;

public abstract class LayoutIds {
    public static final int ID = 2130968952;
}
