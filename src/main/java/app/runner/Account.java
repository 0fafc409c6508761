/*
 * Abstract account base holding a shared yyyy-MM-dd date format and a case-insensitive name check;
 * subclasses report sign-in state.
 */
package app.runner;

import java.text.SimpleDateFormat;
import java.util.Locale;

public abstract class Account {
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    protected Account() {
    }

    public static boolean isRunicornName(String firstName) {
        return firstName.equalsIgnoreCase("runicorn");
    }

    public abstract boolean isSignedIn();
}
