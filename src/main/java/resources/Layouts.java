package resources;

import com.pelvivio.aps.tenk.R;

/**
 * The login fragment's layout: an app R entry under the passport module's name.
 */
public abstract class Layouts {
    public static final int loginFragment = R.layout.passport_login_fragment;
}
