/*
 * Declares a single static final int, ID, for use across the code.
 */
package app.res.layoutstr;

public abstract class StringIds {
    public static final int ID = 2131952868;
}
