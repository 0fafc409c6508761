/*
 * Three user types, with a lookup by constant name that never throws and falls back to DEFAULT.
 */
package aps.runner.user;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public enum UserType {
    DEFAULT,
    GLOBAL,
    UNKNOWN;

    @NotNull
    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }

        /**
         * Matching is exact and case-sensitive: "GLOBAL" gives GLOBAL, but "global", null or any
         * unknown name gives DEFAULT, while "UNKNOWN" still maps to UNKNOWN.
         */
        public final UserType typeForName(String string) {
            if (string != null) {
                try {
                    UserType type;
                    type = UserType.valueOf(string);
                    return type;
                } catch (IllegalArgumentException ignored) {
                }
            }
            return UserType.DEFAULT;
        }
    }

    @NotNull
    public static final UserType valueForName(@Nullable String string) {
        return Companion.typeForName(string);
    }
}
