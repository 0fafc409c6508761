/*
 * Holds a non-null Activity and lets callers test it, and then cast it, as a plain Activity or as
 * an AndroidX FragmentActivity.
 */
package app.nornero;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.internal.Preconditions;

public class LifecycleHost {

    private final Object host;

    public LifecycleHost(Activity host) {
        Preconditions.checkNotNull(host, "Activity must not be null");
        this.host = host;
    }

    public final Activity getActivity() {
        return (Activity)host;
    }

    /**
     * Throws ClassCastException unless the host is a FragmentActivity, so check isFragmentActivity
     * first.
     */
    public final FragmentActivity getFragmentActivity() {
        return (FragmentActivity)host;
    }

    public final boolean isActivity() {
        return host instanceof Activity;
    }

    public final boolean isFragmentActivity() {
        return host instanceof FragmentActivity;
    }
}
