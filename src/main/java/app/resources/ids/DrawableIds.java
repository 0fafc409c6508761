/*
 * Four drawable resource ids, assigned in a static block, so callers read them at run time instead
 * of inlining constant values.
 */
package app.resources.ids;

/** Drawable resource ids. */
public abstract class DrawableIds {

  public static final int drawableFirst;
  public static final int drawableSecond;
  public static final int drawableThird;
  public static final int drawableFourth;

  static {
    drawableFirst = 2131231140;
    drawableSecond = 2131231217;
    drawableThird = 2131231264;
    drawableFourth = 2131231286;
  }

}
