/*
 * When run, fetches the callbacks from the given ClientConnectionManager through its static
 * accessor and reports a failure as a ConnectionResult built with code 4.
 */
package app.nornero;

import com.google.android.gms.common.ConnectionResult;

final class ConnectionFailureRunnable implements Runnable {
    final ClientConnectionManager connectionManager;

    ConnectionFailureRunnable(ClientConnectionManager manager) {
        this.connectionManager = manager;
    }

    @Override
    public final void run(){
        ClientCallbacks callbacks = ClientConnectionManager.getCallbacks(this.connectionManager);
        callbacks.onConnectionFailed(new ConnectionResult(4));
    }
}
