/*
 * Registers named LifecycleCallbacks, fetches or creates one by name and class, exposes the host
 * Activity and starts activities for a result.
 */
package app.nornero;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.internal.LifecycleCallback;

public interface LifecycleFragment {
    void addCallback(String callbackName, LifecycleCallback callback);
    LifecycleCallback getOrCreateCallback(String callbackName, Class callbackClass);
    Activity getHostActivity();
    void startActivityForResult(Intent intent, int requestCode);
}
