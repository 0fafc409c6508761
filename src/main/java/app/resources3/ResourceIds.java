/*
 * Holds three int constants; as an abstract class it is never instantiated directly.
 */
package app.resources3;

public abstract class ResourceIds {
    public static final int FIRST_ID = 2_131_296_617;
    public static final int SECOND_ID = 2_131_297_110;
    public static final int THIRD_ID = 2_131_297_588;
}
