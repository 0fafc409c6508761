/*
 * Detects the soft keyboard opening and closing by watching the height of a view in an
 * adjustResize window. The constructor registers a global layout listener on the given view id or
 * on the content view, and throws if the window does not resize for input. The listener takes the
 * first nonzero height as its baseline. It reports shown with the height difference when the view
 * is shorter, and otherwise posts hidden. The activity, view and callback are held weakly;
 * setCallback must run before any layout change after the baseline, and unregister removes the
 * listener.
 */
package app.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import java.lang.ref.WeakReference;

public class KeyboardWatcher
{
    private WeakReference<Activity> activityRef;
    private WeakReference<KeyboardCallback> callbackRef;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    private WeakReference<View> decorViewRef;
    int targetViewId;

    public KeyboardWatcher(Activity activity, int targetViewId) {
        this.targetViewId = targetViewId;
        this.activityRef = new WeakReference<>(activity);
        register();
    }

    private boolean isAdjustResize() {
        // Tests the resize bit of softInputMode, so the activity must still be reachable.
        return (activityRef.get().getWindow().getAttributes().softInputMode & WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE) != 0;
    }

    private void register() {
        if (!isAdjustResize()) {
            throw new IllegalArgumentException(
                    String.format("Activity %s should have windowSoftInputMode=\"adjustResize\""
                            + "to make KeyboardWatcher working. You can set it in AndroidManifest.xml",
                            activityRef.get().getClass().getSimpleName()));
        }

        layoutListener = new LayoutListener();
        // An id of zero or less selects the content view.
        if (targetViewId > 0) {
            decorViewRef = new WeakReference<>(activityRef.get().findViewById(targetViewId));
        }else {
            decorViewRef = new WeakReference<>(activityRef.get().findViewById(android.R.id.content));
        }
        decorViewRef.get().getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    public void unregister() {
        if (decorViewRef.get() != null) {
            decorViewRef.get().getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
    }

    public void setCallback(KeyboardCallback callback) {
        this.callbackRef = new WeakReference<>(callback);
    }


    public  interface KeyboardCallback {
        void onKeyboardShown(int keyboardHeight);

        void onKeyboardHidden();
    }

    private class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

        int lastHeight;
        boolean wasOpen;
        boolean keyboardShown;

        @Override
        public void onGlobalLayout() {
            // The first pass only records the baseline; while the view still measures zero, this
            // branch keeps being taken.
            if (lastHeight == 0) {
                lastHeight = decorViewRef.get().getHeight();
                return;
            }

            // Compares against the first baseline, which is never updated: a drop from 1800 to
            // 1100 reports 700.
            if (lastHeight > decorViewRef.get().getHeight()) {
                // wasOpen is false only on the first comparison; after that, a shrink is reported
                // only while keyboardShown is false, which avoids repeated reports.
                if (callbackRef.get() != null && (!wasOpen || !keyboardShown)) {
                    keyboardShown = true;
                    callbackRef.get().onKeyboardShown(lastHeight - decorViewRef.get().getHeight());
                }
            } else {
                // Hidden goes out on the first comparison or after a shown report, so repeated
                // full-height layouts post it only once.
                if (!wasOpen || keyboardShown) {
                    keyboardShown = false;
                    // Posting runs the hidden callback after the current layout pass.
                    decorViewRef.get().post(new Runnable() {
                        @Override
                        public void run() {
                            if (callbackRef.get() != null) {
                                callbackRef.get().onKeyboardHidden();
                            }
                        }
                    });
                }
            }
            wasOpen = true;
        }
    }
}
