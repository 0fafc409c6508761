/*
 * Three sharing states, NO, YES and REQUESTED, with a lookup from an int index that falls back to
 * NO.
 */
package aps.runner.user;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.jetbrains.annotations.NotNull;

public enum UserShareStatus {
    NO,
    YES,
    REQUESTED;

    @NotNull
    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }

        /**
         * Indexes by declaration order, so 0 gives NO, 1 gives YES and 2 gives REQUESTED, while -1
         * or 3 gives NO instead of throwing.
         */
        public final UserShareStatus statusAt(int n) {
            UserShareStatus status;
            if (n >= 0 && n < UserShareStatus.values().length) {
                status = UserShareStatus.values()[n];
            } else {
                status = UserShareStatus.NO;
            }
            return status;
        }
    }

    @NotNull
    public static final UserShareStatus shareStatusOf(int n) {
        return Companion.statusAt(n);
    }
}
