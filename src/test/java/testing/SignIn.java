package testing;

import aps.runner.user.UserSession;

import com.pelvivio.consumer.passport.PassportManager;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

/** Signs a seed user in as the sign-in dialog does once the page has redirected with a code. */
public final class SignIn {
    private SignIn() {
    }

    public static void as(String user) throws Exception {
        String code = Backend.code(user, user);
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
        if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) done.get(10, TimeUnit.SECONDS);
        UserSession.restoreSession();
        if (!UserSession.isLoggedIn()) throw new IllegalStateException("not signed in: " + user);
    }
}
