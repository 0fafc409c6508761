package testing;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import aps.runner.user.UserSession;

import com.pelvivio.consumer.passport.PassportManager;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import localbackend.LocalBackend;

/**
 * The local back end (stubs/localbackend) for the tests: started once per test run, in-process, on the
 * ports the app's environment setting names (res/values/arrays.xml: https on 8443, http beside it on 8080).
 */
public final class Backend {
    private static final String BASE = "http://127.0.0.1:8080";
    private static LocalBackend.Handle handle;

    private Backend() {
    }

    /** Starts the back end, or uses the one already serving these ports (e.g. started from the README's command). */
    public static synchronized void start() {
        for (int tries = 0; handle == null && !answers(); tries++) {
            try {
                // 443 too: the reminder's and the dataset layer's host names (the hosts file points them here) carry no port
                System.setProperty("localbackend.alsoHttpsPorts", "443");
                handle = LocalBackend.start(8080, 8443);
            } catch (IllegalStateException busy) {
                // another run may be taking the ports: wait for them, or for its server to answer
                if (tries == 150) throw busy;
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    throw busy;
                }
            }
        }
    }

    private static boolean answers() {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(BASE + "/static/dynamicMessages.json").openConnection();
            return c.getResponseCode() == 200;
        } catch (java.io.IOException e) {
            return false;
        }
    }

    /** What the sign-in page does for a user who types the right name and password: the code it redirects with. */
    public static String code(String user, String password) throws Exception {
        start();
        HttpURLConnection c = (HttpURLConnection) new URL(BASE + "/login?redirect_uri=tenk://callback").openConnection();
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

    /** Signs the user in as the sign-in dialog does once the page has redirected with the code. */
    public static void signIn(String user) throws Exception {
        CompletableFuture<Object> done = new CompletableFuture<>();
        Object result = PassportManager.COMPANION.requestWithToken(code(user, user), new Continuation<Object>() {
            @Override
            public CoroutineContext getContext() {
                return EmptyCoroutineContext.INSTANCE;
            }

            @Override
            public void resumeWith(Object value) {
                done.complete(value);
            }
        });
        if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) done.get(10, TimeUnit.SECONDS);
        UserSession.restoreSession();
        if (!UserSession.isLoggedIn()) throw new IllegalStateException("not signed in: " + user);
    }
}
