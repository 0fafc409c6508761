/*
 * Holds two fixed int constants, first and second, for shared use.
 */
package aps.runner.res;

public abstract class ColorIds {
    public static final int first = 2131099734;
    public static final int second = 2131099735;
}
