/*
 * Wraps a GoogleApi instance as a connectionless GoogleApiClient by forwarding to it. a passes its
 * argument to the wrapped object's f and returns what f returns, and getLooper returns the wrapped
 * object's looper.
 */
package app.nornero;

import android.os.Looper;

public final class ConnectionlessClientAdapter extends ConnectionlessClient {
    private final com.google.android.gms.common.api.GoogleApi connectionlessClient;
    public ConnectionlessClientAdapter(com.google.android.gms.common.api.GoogleApi greenDaoConnectionlessClient) {
        super("Method is not supported by connectionless client. APIs supporting connectionless client must not call this method.");
        this.connectionlessClient = greenDaoConnectionlessClient;
    }

    @Override
    public final com.google.android.gms.common.api.internal.b_2 a(com.google.android.gms.common.api.internal.b_2 greenDaoTask) {
        return this.connectionlessClient.f(greenDaoTask);
    }

    @Override
    public final Looper getLooper() {
        return this.connectionlessClient.getLooper();
    }
}
