package aps.runner.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;


import com.pelvivio.consumer.passport.PassportManager;
import com.pelvivio.consumer.passport.Token;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The session the sign-in rests on: a code the identity server accepts signs the user in at once,
 * the session survives a restart, sign-out clears it and tells the listener, a refused code leaves
 * the user signed out. The identity server here is a minimal in-test stand-in on the port of the
 * environment's passport_mobile_server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SignInSessionTest {
    private static final String USER = "{\"displayName\":\"Runner One\",\"firstName\":\"Runner\",\"friendSharing\":1,"
            + "\"lastName\":\"One\",\"pictureUrl\":\"\",\"public\":true,\"userId\":42,\"userSharing\":2}";
    private Application app;
    private HttpServer server;
    private int loggedOut;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        start();
        Uri mobile = Uri.parse(PassportManager.COMPANION.getInstance().getEnv().getPassportClient().getStore()
                .getValue("passport_mobile_server"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", mobile.getPort()), 0);
        server.createContext("/rest/auth/v5/tokens", ex -> {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            boolean ok = body.contains("\"code\":\"good\"") || body.contains("\"refreshToken\":\"r1\"");
            reply(ex, ok ? 200 : 401, ok ? "{\"accessToken\":\"abc\",\"expires\":3600,\"tokenType\":\"Bearer\","
                    + "\"refreshToken\":\"r1\",\"refreshExpires\":7200,\"userName\":\"runner1\"}" : "{}");
        });
        server.createContext("/fitness/getLoggedInUser", ex -> {
            boolean ok = "Bearer abc".equals(ex.getRequestHeaders().getFirst("Authorization"));
            reply(ex, ok ? 200 : 401, "{\"success\":" + ok + ",\"results\":" + (ok ? USER : "null") + "}");
        });
        server.start();
    }

    @After
    public void tearDown() {
        if (server != null) server.stop(0);
    }

    @Test
    public void signInSetsTheSessionAtOnceAndARestartKeepsIt() throws Exception {
        assertEquals("Bearer abc", exchange("good").getAuthorization());
        UserSession.restoreSession();
        assertTrue(UserSession.isLoggedIn());
        assertEquals("Runner One", UserSession.getDisplayName());
        assertEquals("Bearer abc", UserSession.getSession().getToken().getAuthorization());

        start();
        assertTrue(UserSession.isLoggedIn());
        assertEquals(Long.valueOf(42), UserSession.getCurrentUserId());
    }

    @Test
    public void signOutClearsTheSessionAndTellsTheListener() throws Exception {
        exchange("good");
        UserSession.restoreSession();
        UserSession.logout();
        assertFalse(UserSession.isLoggedIn());
        assertNull(PassportManager.getCurrentToken());
        assertNull(Token.Companion.load(app));
        assertEquals(1, loggedOut);
    }

    @Test
    public void aRefusedCodeLeavesTheUserSignedOut() throws Exception {
        assertNull(exchange("bad"));
        UserSession.restoreSession();
        assertFalse(UserSession.isLoggedIn());
        assertNull(Token.Companion.load(app));
    }

    /** App start, as RunnerAndroidApplication does it; a fresh manager stands for a restart. */
    private void start() {
        PassportManager.setInstance(null);
        UserSession.initialize(app, "tenk", "client1", "tenk://callback", "local", false, () -> loggedOut++);
    }

    /** What LoginViewModel does with the code from the redirect. */
    private static Token exchange(String code) throws Exception {
        CompletableFuture<Object> done = new CompletableFuture<>();
        Object result = PassportManager.COMPANION.requestWithToken(code, new Continuation<Object>() {
            @Override
            public CoroutineContext getContext() {
                return EmptyCoroutineContext.INSTANCE;
            }

            @Override
            public void resumeWith(Object value) {
                done.complete(value);
            }
        });
        if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) result = done.get(10, TimeUnit.SECONDS);
        return result instanceof Token ? (Token) result : null;
    }

    private static void reply(com.sun.net.httpserver.HttpExchange ex, int code, String json) throws java.io.IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
