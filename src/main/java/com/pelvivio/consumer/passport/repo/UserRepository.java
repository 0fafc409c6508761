/*
 * Defines token operations for user profiles in continuation style, with a shared factory that
 * produces the mobile implementation.
 */
package com.pelvivio.consumer.passport.repo;

import com.pelvivio.consumer.passport.Profile;
import com.pelvivio.consumer.passport.Token;

import kotlin.coroutines.Continuation;

public interface UserRepository {

    final class UserRepositoryFactory {

        final static UserRepositoryFactory INSTANCE = new UserRepositoryFactory();

        private UserRepositoryFactory() {
        }

        public final UserRepository createRepository() {
            // Returns a new MobileUserRepo on every call; no instance is cached.
            return new MobileUserRepo();
        }
    }

    /**
     * Shared factory that creates repositories.
     */
    final static UserRepositoryFactory FACTORY = UserRepositoryFactory.INSTANCE;

    /**
     * Like deleteToken, takes a Continuation and returns Object, following the Kotlin suspend
     * convention of returning either a Profile or a suspension marker.
     */
    Object updateToken(String clientId, Token token, Continuation<? super Profile> continuation);

    Object deleteToken(Token token, Continuation<? super Profile> continuation);


}
