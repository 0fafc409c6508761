/*
 * Tests UserSession and PassportManager directly, without any UI. setUp calls start() and then
 * starts the back end. Each test turns a code into a token through exchange(), which calls the
 * Kotlin suspend function requestWithToken from Java by passing a hand-made Continuation. Tests
 * then call restoreSession so the session reads the stored token. A second start() replaces the
 * manager, which stands for a restart. loggedOut counts each call the session makes to the
 * sign-out listener.
 */
package aps.runner.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import testing.Backend;


import com.pelvivio.consumer.passport.PassportManager;
import com.pelvivio.consumer.passport.Token;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The session the sign-in rests on: a code the identity server accepts signs the user in at once,
 * the session survives a restart, sign-out clears it and tells the listener, a refused code leaves
 * the user signed out, against the local back end's identity stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SignInSessionTest {
    private Application app;
    /**
     * JUnit creates a new instance for each test method, so this count starts at zero in every
     * test.
     */
    private int loggedOut;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        start();
        Backend.start();
    }

    @Test
    public void signInSetsTheSessionAtOnceAndARestartKeepsIt() throws Exception {
        Token token = exchange(Backend.code("runner", "runner"));
        assertTrue(token.getAuthorization().startsWith("Bearer "));
        // The asserts below read UserSession, so the stored token is loaded into it first.
        UserSession.restoreSession();
        assertTrue(UserSession.isLoggedIn());
        assertEquals("Riley Runner", UserSession.getDisplayName());
        assertEquals(token.getAuthorization(), UserSession.getSession().getToken().getAuthorization());

        // A new manager holds nothing in memory, so the checks below pass only if the session was
        // read back from storage.
        start();
        assertTrue(UserSession.isLoggedIn());
        assertEquals(Long.valueOf(1), UserSession.getCurrentUserId());
    }

    @Test
    public void signOutClearsTheSessionAndTellsTheListener() throws Exception {
        exchange(Backend.code("runner", "runner"));
        UserSession.restoreSession();
        UserSession.logout();
        assertFalse(UserSession.isLoggedIn());
        assertNull(PassportManager.getCurrentToken());
        // Loading from storage gives null only if the token was removed there as well as from
        // memory.
        assertNull(Token.Companion.load(app));
        // Exactly one call: the listener must not fire twice for a single logout.
        assertEquals(1, loggedOut);
    }

    @Test
    public void aRefusedCodeLeavesTheUserSignedOut() throws Exception {
        // exchange maps any result that is not a Token to null, so a refused code shows up here as
        // null.
        assertNull(exchange("not-a-code"));
        UserSession.restoreSession();
        assertFalse(UserSession.isLoggedIn());
        assertNull(Token.Companion.load(app));
    }

    /** App start, as RunnerAndroidApplication does it; a fresh manager stands for a restart. */
    private void start() {
        PassportManager.setInstance(null);
        // The lambda is the sign-out listener; each call it receives raises loggedOut by one.
        UserSession.initialize(app, "tenk", "client1", "tenk://callback", "local", false, () -> loggedOut++);
    }

    /** What LoginViewModel does with the code from the redirect. */
    private static Token exchange(String code) throws Exception {
        CompletableFuture<Object> done = new CompletableFuture<>();
        // As compiled, a suspend function takes a Continuation as its last argument. It returns
        // either its result at once or the COROUTINE_SUSPENDED marker.
        Object result = PassportManager.COMPANION.requestWithToken(code, new Continuation<Object>() {
            @Override
            public CoroutineContext getContext() {
                // An empty context has no dispatcher, so resumeWith runs on whichever thread
                // completes the call.
                return EmptyCoroutineContext.INSTANCE;
            }

            @Override
            public void resumeWith(Object value) {
                // On success the value is the result itself; a failure arrives as a different
                // object, which the instanceof check below turns into null.
                done.complete(value);
            }
        });
        // Only a suspended call needs waiting for; after 10 s a TimeoutException fails the test.
        if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) result = done.get(10, TimeUnit.SECONDS);
        return result instanceof Token ? (Token) result : null;
    }
}
