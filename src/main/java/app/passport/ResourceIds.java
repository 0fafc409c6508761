/*
 * Holds two fixed int constants; resourceOne goes into the environment list in
 * PassportEnvironmentManager.
 */
package app.passport;

public abstract class ResourceIds {
    public static final int resourceOne = 2131886962;
    public static final int resourceTwo = 2131886980;
}
