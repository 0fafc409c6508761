/*
 * Popup that shows an exercise group in the host Activity. create builds and shows it, and a
 * result passed to onResult goes to setExerciseGroup. That method fills the exercise-group widget
 * and makes the dismiss view close the popup on click. The Activity comes from activityRef, so
 * nothing is done once that returns null.
 */
package app.ui.workout;

import app.dialog.ActionParams;
import app.dialog.ActionPopup;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import app.utils.CycleDetector;
import com.pelvivio.aps.runner.ui.widget.workout.WidgetExerciseGroup;
import com.pelvivio.aps.tenk.R;

public class ExerciseGroupTask extends ActionPopup {
    public ExerciseGroupTask(Activity activity, int requestCode, int layoutResId, int viewId,
                             ActionParams actionParams, CycleDetector.CycleResult exerciseGroup) {
        super(activity, requestCode, layoutResId, viewId, actionParams, exerciseGroup);
    }

    private void onExerciseClicked(View view) {
        dismiss();
    }

    public static ActionPopup create(Activity activity, int requestCode, int layoutResId,
                                         int viewId, ActionParams actionParams,
                                         CycleDetector.CycleResult exerciseGroup) {
        ActionPopup popup = new ExerciseGroupTask(activity, requestCode, layoutResId, viewId, actionParams, exerciseGroup);
        popup.show();
        return popup;
    }

    @Override
    public void onResult(Object bulkFileSet) {
        // The result is cast to CycleResult, so any other type throws ClassCastException.
        setExerciseGroup((CycleDetector.CycleResult) bulkFileSet);
    }

    public void setExerciseGroup(CycleDetector.CycleResult exerciseGroup) {
        if (null == activityRef.get()) return;
        // Lets ActionPopup handle the result first, passing null instead of the group.
        super.onResult(null);

        WidgetExerciseGroup widgetExerciseGroup =
                activityRef.get().findViewById(R.id.widget_exercise_group);

        // The widget is optional: without it the group is not shown, but the click handler is
        // still set.
        if (null != widgetExerciseGroup) {
            widgetExerciseGroup.setGroup(exerciseGroup);
        }

        // Clicking the view dismisses the popup
        ViewGroup locker = activityRef.get().findViewById(dismissViewId);
        locker.setOnClickListener(view -> ExerciseGroupTask.this.onExerciseClicked(view));

    }

}
