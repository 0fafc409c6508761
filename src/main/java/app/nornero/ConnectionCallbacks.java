/*
 * Receives either a Bundle or an integer code from a connection.
 */
package app.nornero;

import android.os.Bundle;

public interface ConnectionCallbacks {
    void onBundleReceived(Bundle bundle);
    void onCodeReceived(int code);
}
