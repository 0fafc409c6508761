/*
 * Static argument checks that throw on bad input and otherwise return the value they were given,
 * so a caller can check and assign in one expression.
 */
package auth.launcher;

import android.text.TextUtils;

public abstract class Preconditions {

    public static void checkArgument(boolean expression, Object errorMessage) {
        if (!expression) {
            throw new IllegalArgumentException(String.valueOf(errorMessage));
        }
    }

    /**
     * Checks for null first, so a null string fails with NullPointerException and an empty one
     * fails with IllegalArgumentException; both carry the message.
     */
    public static String checkNotEmpty(String string, Object errorMessage) {
        checkNotNull(string, errorMessage);
        checkArgument(!TextUtils.isEmpty(string), errorMessage);
        return string;
    }

    public static Object requireNonNull(Object obj) {
        if (obj == null) {
            throw new NullPointerException();
        }
        return obj;
    }
    public static Object checkNotNull(Object obj, Object errorMessage) {
        if (obj == null) {
            throw new NullPointerException(String.valueOf(errorMessage));
        }
        return obj;
    }
}
