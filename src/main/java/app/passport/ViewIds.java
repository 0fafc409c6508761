/*
 * Holds four fixed int constants in an abstract holder, read statically without an instance.
 */
package app.passport;

public abstract class ViewIds {
    public static final int viewOne = 2131296467;
    public static final int viewTwo = 2131296620;
    public static final int viewThree = 2131297270;
    public static final int viewFour = 2131297362;
}
