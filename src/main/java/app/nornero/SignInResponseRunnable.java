/*
 * Defers handling of a zak sign-in response. When run, it passes the stored manager and response
 * to ClientConnectionManager.handleSignInResponse, so the call happens wherever and whenever the
 * Runnable is executed.
 */
package app.nornero;

import com.google.android.gms.signin.internal.zak;

final class SignInResponseRunnable implements Runnable {
    final ClientConnectionManager connectionManager;
    final zak signInResponse;

    SignInResponseRunnable(ClientConnectionManager manager, zak signInResponse) {
        this.connectionManager = manager;
        this.signInResponse = signInResponse;
    }

    @Override
    public final void run() {
        ClientConnectionManager.handleSignInResponse(this.connectionManager, this.signInResponse);
    }
}
