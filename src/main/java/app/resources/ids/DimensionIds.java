/*
 * One dimension resource id, assigned in a static block, so it is not inlined as a compile-time
 * constant.
 */
package app.resources.ids;

/** Dimension resource id. */
public abstract class DimensionIds {

  public static final int dimensionId;

  static {
    dimensionId = 2131166141;
  }

}
