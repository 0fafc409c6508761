package testing;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import localbackend.LocalBackend;

/**
 * The local back end (stubs/localbackend) for the tests: started once per test run, in-process, on the
 * ports the app's environment setting names (res/values/arrays.xml: https on 8443, http beside it on 8080).
 */
public final class Backend {
    private static LocalBackend.Handle handle;

    private Backend() {
    }

    public static synchronized LocalBackend.Handle start() {
        // another test run on this machine may hold the ports for a while: wait for them
        for (int tries = 0; handle == null; tries++) {
            try {
                handle = LocalBackend.start(8080, 8443);
            } catch (IllegalStateException busy) {
                if (tries == 180) throw busy;
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    throw busy;
                }
            }
        }
        return handle;
    }

    /** What the sign-in page does for a user who types the right name and password: the code it redirects with. */
    public static String code(String user, String password) throws Exception {
        start();
        HttpURLConnection c = (HttpURLConnection) new URL(handle.baseUrl() + "/login?redirect_uri=tenk://callback").openConnection();
        c.setInstanceFollowRedirects(false);
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("username=" + user + "&password=" + password).getBytes(StandardCharsets.UTF_8));
        }
        String location = c.getHeaderField("Location");
        c.disconnect();
        return location == null ? null : location.substring(location.indexOf("code=") + 5).replaceAll("&.*", "");
    }
}
