/*
 * Single-method listener that is handed the ConnectionResult of a failed connection.
 */
package app.nornero;

import com.google.android.gms.common.ConnectionResult;

public interface ConnectionFailedListener {
    void onConnectionFailed(ConnectionResult failedResult);
}
