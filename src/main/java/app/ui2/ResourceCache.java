/*
 * Implements ResourceProvider by holding a Context and an untyped map; neither field is read here.
 */
package app.ui2;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("unused")
public class ResourceCache implements ResourceProvider {
    private Context context;
    private Map entries = new HashMap();

    public ResourceCache(Context context) {
        this.context = context;
    }

}
