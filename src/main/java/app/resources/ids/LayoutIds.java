/*
 * Two layout resource ids, set in a static block rather than as compile-time constants.
 */
package app.resources.ids;

/** Layout resource ids. */
public abstract class LayoutIds {

  public static final int layoutFirst;
  public static final int layoutSecond;

  static {
    layoutFirst = 2131493189;
    layoutSecond = 2131493218;
  }

}
