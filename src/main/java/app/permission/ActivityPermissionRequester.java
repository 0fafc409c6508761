/*
 * Runs the permission flow through an activity held only by a weak reference, so a pending request
 * does not keep the activity reachable. The base class decides what to ask. This class supplies
 * the context and the rationale check, and it asks through a headless ResultFragment. That
 * fragment's result callback passes the answer to the requester first and then forwards it to the
 * activity.
 */
package app.permission;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.List;

import androidx.core.app.ActivityCompat;

class ActivityPermissionRequester extends BasePermissionRequester {

    private final WeakReference<Activity> activityRef;

    public ActivityPermissionRequester(Activity activity, int requestCode,
            List<PermissionEntry> permissions) {
        super(requestCode, permissions);
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    Context getContext() {
        return activityRef.get();
    }

    @Override
    void requestPermissionsDirectly(Callback callback, String... permissions) {
        Activity activity = activityRef.get();
        // If the activity is gone, nothing is requested and this call leaves the waiting callback
        // unanswered.
        if (activity == null) {
            return;
        }
        ResultFragment.request(activity, this, permissions);
    }

    /**
     * Asks for the permissions on behalf of the requester and hands it the user's answer; the
     * activity's onRequestPermissionsResult then gets the answer under the request code as well.
     */
    public static class ResultFragment extends android.app.Fragment {
        private ActivityPermissionRequester requester;

        static void request(Activity activity, ActivityPermissionRequester requester, String[] permissions) {
            ResultFragment fragment = new ResultFragment();
            fragment.requester = requester;
            // commitNow attaches the fragment synchronously, because the fragment must be attached
            // to its activity before requestPermissions can be called on it.
            activity.getFragmentManager().beginTransaction().add(fragment, null).commitNow();
            fragment.requestPermissions(permissions, requester.requestCode);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
            // Only request sets requester, so a fragment that the framework created by itself, for
            // example when recreating it, has none.
            if (requester != null) {
                requester.onRequestPermissionsResult(permissions, grantResults);
            }
            if (activity != null) {
                activity.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    boolean shouldShowRationale(String permission) {
        Activity activity = activityRef.get();
        if (activity == null) {
            // With no activity, this answers true, as if a rationale were needed.
            return true;
        }
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

}
