/*
 * Holds three fixed int constants that PassportEnvironmentManager passes to EnvironmentList.of.
 */
package app.passport;

public abstract class LayoutIds {
    public static final int layoutOne = 2130903052;
    public static final int layoutTwo = 2130903053;
    public static final int layoutThree = 2130903054;
}
