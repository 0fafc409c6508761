/*
 * Receives connection outcomes: a failure result, an authorization request with its callback set,
 * or a suspension cause.
 */
package app.nornero;

import com.google.android.gms.common.ConnectionResult;

import java.util.Set;

public interface ClientCallbacks {
    void onConnectionFailed(ConnectionResult result);
    void onAuthorize(com.google.android.gms.common.internal.e_2 request, Set callbacks);
    void onConnectionSuspended(int cause);
}
