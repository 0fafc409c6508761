/*
 * Declares token operations, each keyed by a path string. FACTORY is the entry point that builds
 * the default implementation. submit takes a Continuation and returns Object, the form a Kotlin
 * suspend function has when called from Java.
 */
package app.passport2;

import com.pelvivio.consumer.passport.Token;
import com.pelvivio.consumer.passport.repo.DefaultPassportRepo;

import kotlin.coroutines.Continuation;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public interface PassportRepo {

    PassportRepoFactory FACTORY = PassportRepoFactory.INSTANCE;

    final static class PassportRepoFactory {

        static final PassportRepoFactory INSTANCE = new PassportRepoFactory();

        private PassportRepoFactory() {
            super();
        }

        /**
         * Each call returns a new instance.
         */
        public final PassportRepo create() {
            return new DefaultPassportRepo();
        }
    }

    void refresh(String TOKEN_PATH, Token token, Function1<? super Boolean, Unit> callback);

    void revoke(String TOKEN_PATH, Token token);

    boolean isValid(String TOKEN_PATH, Token token);

    Object submit(String TOKEN_PATH, String assignment, Continuation<? super Token> requestBody);
}
