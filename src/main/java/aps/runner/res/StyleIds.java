/*
 * Holds a single fixed int constant named value for shared use.
 */
package aps.runner.res;

public abstract class StyleIds {
    public static final int value = 2131951912;
}
