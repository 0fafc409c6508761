/*
 * Ties the signed-in user to PassportManager: each UserSession pairs the current token with the
 * MobileUser profile read from it, and SessionHolder keeps the live instance. The static methods
 * forward to Companion, which reads or changes that shared session. initialize records the
 * environment and redirect URI, sets up PassportManager with a hostname derived from envId,
 * installs the logout listener and restores a session when a token already exists. After that,
 * callers read the user, save a profile, refresh the token or log out through these entry points.
 */
package aps.runner.user;

import android.app.Application;
import android.content.Context;

import com.pelvivio.consumer.passport.PassportManager;
import com.pelvivio.consumer.passport.Token;
import com.pelvivio.consumer.passport.service.MobileUser;
import com.facebook.FacebookSdk;

import java.util.Locale;
import java.util.Objects;

import auth.LogoutListener;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.text.StringsKt;

import kotlin.Unit;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class UserSession {
    public static final Companion Companion = new Companion(null);
    /**
     * False until initialize compares the lower-cased envId with "prod"; it is read through
     * isProdEnvironment.
     */
    private static boolean prodEnvironment = false;
    /**
     * The redirect URI the sign-in page returns to, set during initialize.
     */
    public static String authData;
    private Token token = currentToken();

    /**
     * Read from the token at construction, replaced by saveProfile and cleared by clear.
     */
    private MobileUser user;

    /**
     * Holds no fields of its own, and session calls go to SessionHolder.INSTANCE.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }

        public final UserSession getSession() {
            return SessionHolder.INSTANCE.getSession();
        }

        public final String getEnvName() {
            return "";
        }

        public final boolean isNotProdEnvironment() {
            return !UserSession.isProdEnvironment();
        }

        /**
         * Null when there is no session or no loaded profile.
         */
        public final String getDisplayName() {
            MobileUser user = getUser();
            return user != null ? user.getDisplayName() : null;
        }

        public final boolean isLoggedIn() {
            return SessionHolder.INSTANCE.isLoggedIn();
        }

        public final void initialize(
                Application app,
                String appName,
                String clientId,
                String redirectUri,
                String envId,
                boolean analyticsEnabled,
                LogoutListener logoutListener
        ) {
            String hostname;
            Intrinsics.checkNotNullParameter(app, "app");
            Intrinsics.checkNotNullParameter(appName, "appName");
            Intrinsics.checkNotNullParameter(clientId, "clientId");
            Intrinsics.checkNotNullParameter(redirectUri, "redirectUri");
            Intrinsics.checkNotNullParameter(envId, "envId");
            Intrinsics.checkNotNullParameter(logoutListener, "logoutListener");
            // Facebook auto event logging and advertiser ID collection are switched off before
            // Passport is set up.
            FacebookSdk.setAutoLogAppEventsEnabled(false);
            FacebookSdk.setAdvertiserIDCollectionEnabled(false);
            // The prod flag compares case-insensitively, so "PROD" counts as prod here, while the
            // hostname choice below compares envId exactly.
            String lowerCase = envId.toLowerCase(Locale.ROOT);
            Intrinsics.checkNotNullExpressionValue(lowerCase, "this as java.lang.String).toLowerCase(Locale.ROOT)");
            boolean areEqual = Intrinsics.areEqual(lowerCase, "prod");
            UserSession.setProdEnvironment(areEqual);
            authData = redirectUri;
            PassportManager.PassportManagerCompanion companion = PassportManager.COMPANION;
            // Passes one extra parameter, prompt_login set to "true", along with the app and
            // client details.
            companion.initialize(
                    app,
                    appName,
                    clientId,
                    redirectUri,
                    analyticsEnabled,
                    MapsKt.hashMapOf(new Pair("prompt_login", "true"))
            );
            // Only values that pass both a hash check and an equals check against "prod", "dr" or
            // "gcp-qa" get the hostnames "production", "dr" or "qa". Any other envId has every
            // underscore replaced by a hyphen, so "dev_2" becomes "dev-2".
            int hashCode = envId.hashCode();
            if (hashCode != -1251352727) {
                if (hashCode != 3214) {
                    if (hashCode == 3449687 && envId.equals("prod")) {
                        hostname = "production";
                    } else {
                        hostname = StringsKt.replace(
                                envId,
                                "_",
                                "-",
                                false
                        );
                    }
                } else if (envId.equals("dr")) {
                    hostname = "dr";
                } else {
                    hostname = StringsKt.replace(
                            envId,
                            "_",
                            "-",
                            false
                    );
                }
            } else if (envId.equals("gcp-qa")) {
                hostname = "qa";
            } else {
                hostname = StringsKt.replace(
                        envId,
                        "_",
                        "-",
                        false
                );
            }
            // The last two arguments take their default values.
            PassportManager.PassportManagerCompanion.configureWithDefaults(
                    companion,
                    app,
                    hostname,
                    null,
                    null,
                    12,
                    null
            );
            // The listener is installed before restoreSession, so it is in place for any logout
            // after that.
            SessionHolder.INSTANCE.setLogoutListener(logoutListener);
            // Creates a fresh session only if PassportManager already holds a token.
            restoreSession();
            // Result is discarded.
            Objects.toString(getSession());
        }

        public final void logout() {
            SessionHolder.INSTANCE.logout();
        }

        /**
         * Null when there is no session; otherwise it is the session's profile, which may itself
         * be null.
         */
        public final MobileUser getUser() {
            UserSession session = getSession();
            if (session != null) {
                return session.getUser();
            }
            return null;
        }

        public final void restoreSession() {
            SessionHolder.INSTANCE.restoreSession();
        }

        /**
         * Returns Unit when a session exists, even if it has no token to save into, and null when
         * there is no session.
         */
        public final Unit saveUser(Context context, MobileUser user) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(user, "user");
            UserSession session = getSession();
            if (session != null) {
                session.saveProfile(context, user);
                return Unit.INSTANCE;
            }
            return null;
        }

        /**
         * Replaces only the token with PassportManager's current one, and the loaded profile is
         * kept.
         */
        public final void refreshToken() {
            UserSession session = getSession();
            if (session != null) {
                setToken(session, PassportManager.COMPANION.getCurrentToken());
            }
        }

        public final Long getUserId() {
            UserSession session = getSession();
            if (session != null) {
                return session.getUserId();
            }
            return null;
        }
    }

    /**
     * The token must be set before loadProfile, which reads it; with no token the user stays null.
     */
    public UserSession() {
        token = currentToken();
        user = loadProfile();
    }

    public static final boolean isProdEnvironment() {
        return prodEnvironment;
    }

    /**
     * Static with an explicit instance, and used by the companion's refreshToken.
     */
    public static final void setToken(UserSession userSession, Token token) {
        userSession.token = token;
    }

    public static final void setProdEnvironment(boolean z) {
        prodEnvironment = z;
    }

    private final Token currentToken() {
        return PassportManager.COMPANION.getCurrentToken();
    }

    /**
     * Asks the token for its profile as a MobileUser, and gives null when there is no token.
     */
    private final MobileUser loadProfile() {
        Token currentToken = this.token;
        if (currentToken != null) {
            return currentToken.getProfile(MobileUser.class);
        }
        return null;
    }

    public static final UserSession getSession() {
        return Companion.getSession();
    }

    public static final String getSessionLabel() {
        return Companion.getEnvName();
    }

    public static final String getDisplayName() {
        return Companion.getDisplayName();
    }

    public static final void initialize(
            Application application,
            String appName,
            String clientId,
            String redirectUri,
            String envId,
            boolean analyticsEnabled,
            LogoutListener logoutListener
    ) {
        Companion.initialize(
                application,
                appName,
                clientId,
                redirectUri,
                envId,
                analyticsEnabled,
                logoutListener
        );
    }

    public static final boolean isLoggedIn() {
        return Companion.isLoggedIn();
    }

    public static final void logout() {
        Companion.logout();
    }

    public static final MobileUser getCurrentUser() {
        return Companion.getUser();
    }

    public static final Unit saveUser(Context context, MobileUser user) {
        return Companion.saveUser(context, user);
    }

    public static final void refreshToken() {
        Companion.refreshToken();
    }

    public static final void restoreSession() {
        Companion.restoreSession();
    }

    public static final Long getCurrentUserId() {
        return Companion.getUserId();
    }

    public final MobileUser getUser() {
        return this.user;
    }

    public final Token getToken() {
        return this.token;
    }

    public final Long getUserId() {
        MobileUser currentUser = this.user;
        return currentUser != null ? currentUser.getUserId() : null;
    }

    /**
     * This, not the presence of a token, is what SessionHolder.isLoggedIn checks.
     */
    public final boolean hasProfile() {
        return this.user != null;
    }

    /**
     * Called by SessionHolder.logout before it drops the session.
     */
    public final void clear() {
        this.user = null;
        this.token = null;
    }

    /**
     * Without a token nothing is saved and the user field is unchanged; with one, the token saves
     * first and the field is updated after.
     */
    public final void saveProfile(Context context, MobileUser user) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(user, "user");
        Token currentToken = this.token;
        if (currentToken != null) {
            currentToken.saveProfile(context, user);
            this.user = user;
        }
    }
}
