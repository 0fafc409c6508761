/*
 * Keeps one process-wide passport state: the environment, the client configuration and the current
 * token. The nested companion lazily creates the single instance and forwards calls to it, and the
 * static methods forward to the companion. initialize must run before anything that reads the
 * configuration or environment, because those getters throw while unset. Each token operation
 * creates a PassportRepo from its factory and passes the configured client id and a snapshot of
 * the token. setToken keeps the stored copy in step with the field.
 */
package com.pelvivio.consumer.passport;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import java.net.URLEncoder;
import java.util.HashMap;

import app.passport.MetaDataReader;
import app.passport.PassportConfig;
import app.passport.PassportEnvironmentManager;
import kotlin.coroutines.Continuation;
import auth.launcher.AuthorizationLauncher;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import app.passport2.PassportRepo;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PassportManager {

    /**
     * The single companion, used by the static methods and other classes to reach the shared
     * instance.
     */
    public final static PassportManagerCompanion COMPANION = new PassportManagerCompanion(null);

    public PassportEnvironmentManager env;

    /**
     * Volatile so a token set by one thread is seen by others; methods read it into a local once
     * per call.
     */
    @Nullable
    private volatile Token token;

    /**
     * Null until initialize runs; getPassportEntity throws while it is.
     */
    private PassportConfig passportEntity;

    public static final class PassportManagerCompanion {

        public PassportManagerCompanion(DefaultConstructorMarker marker) {
            this();
        }

        private PassportManagerCompanion() {

        }

        /**
         * Calls configure, replacing the client id and redirect uri with null where their bits are set in the mask.
         */
        public static void configureWithDefaults(PassportManagerCompanion companion, Context context, String envId,
                String clientId, String redirectUri, int mask, Object unused) {
            // configure replaces client id and redirect URI only as a pair. So mask 4 or mask 8
            // alone already keeps both unchanged, and mask 12 leaves only the environment switch.
            companion.configure(context, envId, (mask & 4) != 0 ? null : clientId, (mask & 8) != 0 ? null : redirectUri);
        }

        @NotNull
        public final PassportManager getInstance() {

            // Double-checked creation. The unlocked read covers the common case, and the second
            // read under the companion's lock lets only one of two racing threads create the
            // instance.
            PassportManager current = PassportManager.getInstance();
            if (current == null) {
                synchronized (this) {
                    current = PassportManager.getInstance();
                    if (current == null) {
                        current = new PassportManager(null);
                        PassportManager.setInstance(current);
                    }
                }
                return current;
            } else {

                return current;
            }
        }

        @NotNull
        public final String getLoginUrl() {

            // Joins the environment's passport server with the configuration's auth path, so it
            // throws until both env and passportEntity are set.
            return getInstance().getEnv().getPassportServer() + getInstance().getPassportEntity().getAuthPath();
        }

        @NotNull
        public final String getEntityName() {

            // Returns the configured redirect URI.
            return getInstance().getPassportEntity().getRedirectUri();
        }

        @Nullable
        public final Token getCurrentToken() {

            return getInstance().getToken();
        }

        public final boolean isLoggedIn() {

            // Validity is decided by the repository for the configured client, not by a null check
            // on the token.
            return getInstance().hasValidToken();
        }

        @NotNull
        public final Intent createLoginIntent(@NotNull Context context) {
            Intrinsics.checkNotNullParameter(context, "context");
            // The intent uses the login URL computed at this moment, so it reflects the current
            // environment.
            return new AuthorizationLauncher(context, getLoginUrl()).createLaunchIntent();
        }

        public final void requestToken(@NotNull Function1 callback) {
            Intrinsics.checkNotNullParameter(callback, "callback");

            getInstance().fetchToken(callback);
        }

        public final void initialize(@NotNull Application app, @NotNull String scheme,
                @NotNull String clientId, @NotNull String redirectUri, boolean needs5check18,
                 HashMap queryMap) {

            PassportManager.COMPANION
                    .getInstance()
                    .initialize(app, scheme, clientId, redirectUri, needs5check18, queryMap);
        }

        public final void logout() {

            PassportManager.COMPANION.getInstance().logout();
        }

        public final void configure(@NotNull Context context, @NotNull String member,
                @Nullable String clientId, @Nullable String redirectUri) {

            PassportManager.COMPANION.getInstance().configure(context, member, clientId, redirectUri);
        }

        public final Object requestWithToken(@NotNull String path, @NotNull Continuation continuation) {
            return PassportManager.COMPANION.getInstance().requestWithToken(path, continuation);
        }
    }

    /**
     * The marker argument is ignored; the call delegates to the private constructor.
     */
    public PassportManager(DefaultConstructorMarker marker) {
        this();
    }

    private PassportManager() {
    }

    /**
     * Static shortcuts that forward through COMPANION to the shared instance.
     */
    public static final void requestToken(Function1 callback) {
        COMPANION.requestToken(callback);
    }

    public static final Token getCurrentToken() {
        return COMPANION.getCurrentToken();
    }

    public static final boolean isLoggedIn() {
        return COMPANION.isLoggedIn();
    }

    /**
     * Requests a token for the configured client with the current token and hands the result to the callback.
     *
     * @param callback - receives the result
     */
    public final void fetchToken(@NotNull Function1 callback) {
        Intrinsics.checkNotNullParameter(callback, "callback");
        PassportRepo repo = PassportRepo.FACTORY.create();
        String validClientId = this.getPassportEntity().getClientId();
        // Read once so the repository gets one consistent value even if another thread replaces
        // the token.
        Token validToken = this.token;
        repo.refresh(validClientId, validToken, callback);
    }

    /**
     * Submits a request for the given path on behalf of the configured client.
     *
     * @param path         - endpoint path
     * @param continuation - coroutine continuation
     */
    public final Object requestWithToken(@NotNull String path, @NotNull Continuation continuation) {
        PassportRepo repo = PassportRepo.FACTORY.create();
        String validClientId = this.getPassportEntity().getClientId();
        // Returns whatever submit returns, which under the continuation convention is either the
        // result or a suspension marker.
        Object apiReq = repo.submit(validClientId, path, continuation);
        return apiReq;
    }


    /**
     * Revokes the current token and clears it.
     */
    public final void logout() {

        PassportRepo repo = PassportRepo.FACTORY.create();
        String clientId = this.getPassportEntity().getClientId();
        Token currentToken = this.token;
        // Revoke is given the old token first; setToken(null) then clears both the field and the
        // stored copy.
        repo.revoke(clientId, currentToken);
        this.setToken(null);
    }


    /**
     * Whether the current token is valid for the configured client.
     */
    public final boolean hasValidToken() {
        PassportRepo repo = PassportRepo.FACTORY.create();
        String clientId = this.getPassportEntity().getClientId();
        Token currentToken = this.token;
        return repo.isValid(clientId, currentToken);
    }


    /**
     * Loads the stored token.
     */
    private final Token loadToken(Context context) {
        // Reads the Token persisted for this context; initialize makes it the current token.
        Token stored = Token.Companion.load(context);
        return stored;
    }

    private final String buildAuthUrl(Context ctx, String clientId, String redirect, HashMap queryMap) {
        try {
            // An empty or missing redirect is replaced by the app's appAuthRedirectScheme metadata
            // value plus ":/callback", so a scheme "myapp" gives "myapp:/callback".
            if (redirect == null || redirect.length() == 0) {
                redirect = MetaDataReader.getMetaDataString(ctx, "appAuthRedirectScheme") + ":/callback";
            }

            String extraParams;
            if (queryMap != null && !queryMap.isEmpty()) {
                StringBuilder params = new StringBuilder();
                // Keys and values must be Strings. Each entry adds "&key=value" with only the
                // value URL-encoded as UTF-8, so {lang: "en US"} adds "&lang=en+US". Entry order
                // follows the HashMap's iteration.
                for (Object entry : queryMap.keySet()) {
                    String key = (String) entry;
                    String value = (String) queryMap.get(key);
                    params.append("&");
                    params.append(key);
                    params.append("=");
                    params.append(URLEncoder.encode(value, "UTF-8"));
                }
                extraParams = params.toString();
                Intrinsics.checkNotNullExpressionValue(extraParams, "{\n            val sb = S\u2026  sb.toString()\n        }");
            } else {
                extraParams = "";
            }

            // The extras come last, after the fixed client, redirect, response and scope
            // parameters.
            return "/v5/auth/realms/active/protocol/openid-connect/auth?client_id=" + clientId
                    + "&redirect_uri=" + redirect
                    + "&response_mode=fragment&response_type=code"
                    + "&scope=openid&needReCOPPA=true&needAccountCountry=true"
                    + extraParams;
        } catch (Throwable thrown) {
            // Any exception from the block, including the checked one URLEncoder.encode declares,
            // leaves unchanged and undeclared.
            throw sneakyThrow(thrown);
        }
    }


    /**
     * Sets up the environment, builds the authorization path and loads any stored token.
     *
     * @param app
     * @param scheme
     * @param clientId
     * @param redirectUri
     * @param needs5check18
     * @param queryMap      extra query parameters appended to the authorization path
     */
    public final void initialize(@NotNull Application app, @NotNull String scheme,
            @NotNull String clientId, @NotNull String redirectUri, boolean needs5check18,
            HashMap queryMap) {
        Intrinsics.checkNotNullParameter(app, "app");
        Intrinsics.checkNotNullParameter(clientId, "clientId");
        Intrinsics.checkNotNullParameter(redirectUri, "redirectUri");

        // Each call replaces the environment, configuration and token, so a repeated initialize
        // rebuilds all three.
        this.setEnv(new PassportEnvironmentManager(app));

        String authUrl = this.buildAuthUrl(app, clientId, redirectUri, queryMap);
        this.passportEntity = new PassportConfig(app, scheme, redirectUri, clientId, authUrl, needs5check18);
        // Assigned to the field directly rather than through setToken, so nothing is written back
        // to storage.
        this.token = this.loadToken(app);
    }


    public final void setToken(@Nullable Token token) {
        this.token = token;
        // The field is updated first. After that, a null token clears storage and any other token
        // is saved. Both branches need the configuration's application and throw before
        // initialize.
        if (token == null) {
            Token.Companion.clear(this.getPassportEntity().getApplication());
        } else {
            token.save(this.getPassportEntity().getApplication());
        }
    }

    @NotNull
    public final PassportConfig getPassportEntity() {
        PassportConfig entity = this.passportEntity;
        if (entity != null) {
            return entity;
        } else {
            // throwUninitializedPropertyAccessException always throws, so the return after it is
            // never reached.
            Intrinsics.throwUninitializedPropertyAccessException("passportEntity");
            return null;
        }
    }

    public final void setEnv(@NotNull PassportEnvironmentManager env) {
        Intrinsics.checkNotNullParameter(env, "<set-?>");
        this.env = env;
    }

    @NotNull
    public final PassportEnvironmentManager getEnv() {
        PassportEnvironmentManager current = this.env;
        if (current != null) {
            return current;
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("env");
            return null;
        }
    }

    @Nullable
    public final Token getToken() {
        return this.token;
    }


    /**
     * Volatile so an instance published under the lock in getInstance is fully seen by threads
     * reading without it.
     */
    @Nullable
    private static volatile PassportManager instance;

    @Nullable
    public static final PassportManager getInstance() {
        return instance;
    }

    /**
     * Replaces the shared instance without locking. Passing null makes the next getInstance build
     * a fresh manager that is not initialized.
     */
    public static final void setInstance(@Nullable PassportManager manager) {
        instance = manager;
    }

    public final void configure(@NotNull Context context, @NotNull String id, @Nullable String clientId, @Nullable String redirectUri) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(id, "envId");
        // The environment switch runs first, so a login URL computed afterwards uses the new
        // server.
        this.getEnv().switchEnvironment(context, id);
        COMPANION.getLoginUrl();

        // Client id and redirect URI are replaced only as a pair; if either is null, both keep
        // their current values.
        if (clientId != null && redirectUri != null) {
            this.getPassportEntity().setClientId(clientId);
            this.getPassportEntity().setRedirectUri(redirectUri);
        }
    }

    /**
     * Rethrows a checked exception without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable leaves unchanged. The
        // declared return type lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
