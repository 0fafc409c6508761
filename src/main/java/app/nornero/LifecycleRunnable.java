/*
 * Brings a LifecycleCallback up to the owner's current state. Each step compares the owner's state
 * counter, read through ConnectionStateHolder's static accessors, against a threshold from 1 to 5.
 * It then calls onCreate, onStart, onResume, onStop and onDestroy in that order.
 */
package app.nornero;

import android.os.Bundle;

import com.google.android.gms.common.api.internal.LifecycleCallback;

final class LifecycleRunnable implements Runnable {
    final ConnectionStateHolder owner;
    final LifecycleCallback callback;
    final String key;

    LifecycleRunnable(ConnectionStateHolder owner, LifecycleCallback callback,String key) {
        this.owner = owner;
        this.callback = callback;
        this.key = key;
    }

    // Replays the lifecycle steps the owner has already gone through
    @Override
    public final void run() {
        if (ConnectionStateHolder.getState(this.owner) > 0) {
            LifecycleCallback callback = this.callback;
            Bundle savedBundle = null;
            // The callback's saved state is the sub-bundle stored under its key; when the owner
            // has no saved bundle, onCreate receives null.
            if (ConnectionStateHolder.getSavedBundle(this.owner) != null) {
                String key = this.key;
                savedBundle = ConnectionStateHolder.getSavedBundle(this.owner).getBundle(key);
            }
            callback.onCreate(savedBundle);
        }

        // The state is read again at each step. For example, state 3 triggers onCreate, onStart
        // and onResume, but not onStop or onDestroy.
        if (ConnectionStateHolder.getState(this.owner) >= 2) {
            this.callback.onStart();
        }

        if (ConnectionStateHolder.getState(this.owner) >= 3) {
            this.callback.onResume();
        }

        if (ConnectionStateHolder.getState(this.owner) >= 4) {
            this.callback.onStop();
        }

        if (ConnectionStateHolder.getState(this.owner) >= 5) {
            this.callback.onDestroy();
        }
    }
}
