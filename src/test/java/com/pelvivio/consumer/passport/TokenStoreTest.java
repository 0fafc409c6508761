/*
 * Saves a Token together with its MobileUser profile under Robolectric, loads it back through the
 * companion's load, then clears it. This stands in for a sign-in that must survive an app restart
 * and be removed on sign-out.
 */
package com.pelvivio.consumer.passport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;

import com.pelvivio.consumer.passport.service.MobileUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The stored sign-in: the token and its user come back after a restart, and sign-out removes them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TokenStoreTest {

    @Test
    public void tokenWithItsUserSurvivesSaveLoadAndIsCleared() {
        Context context = RuntimeEnvironment.getApplication();
        Token token = new Token("abc", 3600, "Bearer", "r1", 7200, "runner1");
        // saveProfile stores the token with the user attached, so the load below has to restore
        // both.
        token.saveProfile(context, new MobileUser("Runner One", "Runner", 1, "One", "", true, 42L, 2, null));

        Token loaded = Token.Companion.load(context);
        // Equality with the saved token means every value passed to the constructor survived
        // storage.
        assertEquals(token, loaded);
        // The header value is the token type, a space and the access token: "Bearer" + " " +
        // "abc".
        assertEquals("Bearer abc", loaded.getAuthorization());
        assertEquals(42L, loaded.getProfile(MobileUser.class).getUserId());

        Token.Companion.clear(context);
        // After clear, load gives null rather than an empty token.
        assertNull(Token.Companion.load(context));
    }
}
