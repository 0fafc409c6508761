package app.compat;

import android.app.RemoteInput;
import android.content.Intent;
import android.os.Bundle;

/**
 * Helper for accessing features in {@link android.app.RemoteInput}.
 */
public abstract class RemoteInputCompat {
    abstract static class RemoteInputImpl {
        public static RemoteInput buildRemoteInput(RemoteInputCompat remoteInputCompat) {
            throw null;
        }

        /**
         * Reads the remote input results stored in the intent.
         */
        static Bundle getResultsFromIntent(Intent intent) {
            return RemoteInput.getResultsFromIntent(intent);
        }

        /**
         * Stores the remote input results in the intent.
         */
        static void addResultsToIntent(Object infos, Intent intent, Bundle results) {
            // infos must really be a RemoteInput[]; any other object makes this cast throw
            // ClassCastException.
            RemoteInput.addResultsToIntent((RemoteInput[]) infos, intent, results);
        }
    }

    static RemoteInput buildRemoteInput(RemoteInputCompat remoteInput) {
        return RemoteInputImpl.buildRemoteInput(remoteInput);
    }

    /**
     * A null array yields null rather than an empty array. Otherwise the result has the same
     * length as the input, one slot per element.
     */
    static RemoteInput[] buildRemoteInputs(RemoteInputCompat[] remoteInputCompats) {
        if (remoteInputCompats == null) {
            return null;
        }
        RemoteInput[] remoteInputs = new RemoteInput[remoteInputCompats.length];
        for (int i = 0; i < remoteInputCompats.length; i++) {
            RemoteInputCompat remoteInputCompat = remoteInputCompats[i];
            remoteInputs[i] = buildRemoteInput(remoteInputCompat);
        }
        return remoteInputs;
    }
}
