/*
 * Holds three fixed int constants in an abstract holder, read statically.
 */
package app.passport;

public abstract class StringIds {
    public static final int stringOne = 2131493113;
    public static final int stringTwo = 2131493114;
    public static final int stringThree = 2131493115;
}
