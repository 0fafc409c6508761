/*
 * Abstract GoogleApiClient base for connectionless clients, adding only a fixed message string and
 * a constructor that calls the superclass.
 */
package app.nornero;

public abstract class ConnectionlessClient extends com.google.android.gms.common.api.GoogleApiClient {
    private final String unsupportedMessage = "Method is not supported by connectionless client. APIs supporting connectionless client must not call this method.";

    public ConnectionlessClient(String unsupportedMessage) {
        super();
    }
}
