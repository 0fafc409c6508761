/*
 * Abstract y_2 task constructed with an int type; subclasses report, for an n_2 connection,
 * whether they are available and which Features they require.
 */
package app.nornero;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.internal.n_2;

public abstract class FeatureGatedTask extends com.google.android.gms.common.api.internal.y_2 {
    public FeatureGatedTask(int type) {
        super(type);
    }
    public abstract boolean isAvailable(n_2 connection);
    public abstract Feature[] getRequiredFeatures(n_2 connection);
}
