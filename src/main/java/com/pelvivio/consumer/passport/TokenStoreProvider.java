/*
 * Exposes one shared factory, DEFAULT, that opens the token store for passport tokens.
 */
package com.pelvivio.consumer.passport;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

import tokenstore.TokenStore;

public interface TokenStoreProvider {
    @NotNull
    TokenStoreFactory DEFAULT = TokenStoreFactory.INSTANCE;

    final class TokenStoreFactory {

        @NotNull
        static final TokenStoreFactory INSTANCE = new TokenStoreFactory();

        private TokenStoreFactory() {

        }

        @NotNull
        public final TokenStore getStore(@NotNull Context context) {
            // Each call asks TokenStore.Companion.create for a store with the same fixed name and
            // alias strings, given the caller's context.
            Intrinsics.checkNotNullParameter(context, "context");

            return TokenStore.Companion.create("passport.token", context, "ACTIVE_PASSPORT_STORE_ALIAS");
        }
    }
}
