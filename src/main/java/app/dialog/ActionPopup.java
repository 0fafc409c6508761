package app.dialog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

/**
 * A popup shown inside the activity: its layout is inflated into the container view (actionId) and
 * placed as the ActionParams say. A click on the dismiss view (dismissViewId) dismisses it.
 * show() binds the views (bindViews) and hands the user data to onResult.
 */
public class ActionPopup {
    protected WeakReference<Activity> activityRef;
    protected final int actionId;
    protected final int layoutId;
    protected final int dismissViewId;
    private final ActionParams params;
    private final Object userData;
    private View view;
    private boolean dismissed;

    public ActionPopup(Activity activity, int actionId, int layoutId, int dismissViewId, ActionParams params, Object userData) {
        this.activityRef = new WeakReference<>(activity);
        this.actionId = actionId;
        this.layoutId = layoutId;
        this.dismissViewId = dismissViewId;
        this.params = params;
        this.userData = userData;
    }

    public Activity getActivity() {
        return activityRef.get();
    }

    public void show() {
        Activity activity = activityRef.get();
        if (activity == null || dismissed) {
            return;
        }
        ViewGroup container = activity.findViewById(actionId);
        if (container == null) {
            return;
        }
        view = LayoutInflater.from(activity).inflate(layoutId, container, false);
        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
                params != null && params.width > 0 ? params.width : ViewGroup.LayoutParams.MATCH_PARENT,
                params != null && params.height > 0 ? params.height : ViewGroup.LayoutParams.MATCH_PARENT);
        lp.topMargin = params != null ? params.topMargin : 0;
        container.addView(view, lp);
        container.setVisibility(View.VISIBLE);
        View dismissView = view.findViewById(dismissViewId);
        if (dismissView != null) {
            dismissView.setOnClickListener(v -> dismiss());
        }
        bindViews(view);
        onResult(userData);
    }

    /** Binds the inflated layout; called by show() before onResult. */
    public void bindViews(View view) {
    }

    /** Receives the user data given to the constructor once the popup is shown. */
    public void onResult(Object result) {
    }

    /** Moves a showing popup into a new instance of its activity. */
    public void attach(Activity activity) {
        activityRef = new WeakReference<>(activity);
        if (!dismissed && view != null) {
            removeView();
            show();
        }
    }

    public void dismiss() {
        if (dismissed) {
            return;
        }
        dismissed = true;
        removeView();
        onDismissed();
    }

    public boolean isDismissed() {
        return dismissed;
    }

    public void onDismissed() {
    }

    private void removeView() {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ViewGroup container = (ViewGroup) view.getParent();
            container.removeView(view);
            if (container.getChildCount() == 0) {
                container.setVisibility(View.GONE);
            }
        }
        view = null;
    }
}
