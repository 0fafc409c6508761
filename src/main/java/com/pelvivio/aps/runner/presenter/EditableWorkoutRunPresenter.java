/*
 * Stages edited comments and a share option, then writes both into the run's RunData and persists
 * it when save is called. The setters only hold values, so nothing is stored until save runs.
 */
package com.pelvivio.aps.runner.presenter;

import android.content.Context;

import com.pelvivio.runner.pojo.CommunityShareOption;
import com.pelvivio.aps.runner.model.data.plan.RunData;

import app.utils.DistanceUnit;

public class EditableWorkoutRunPresenter extends WorkoutRunPresenter {

    private String editedComments;
    private CommunityShareOption shareOption;

    public EditableWorkoutRunPresenter(int index,boolean fromUserPlan, Context context, int dataIndex) {
        super(index,fromUserPlan, context, dataIndex);
    }

    public void save(Context context){
        boolean isImperial = DistanceUnit.fromPreferences(context) == DistanceUnit.IMPERIAL;
        RunData runData = workoutRun.getUserData();
        // Comments are trimmed first, so text made only of whitespace counts as empty and the
        // comments are regenerated as default text instead.
        String comments = editedComments == null ? null : editedComments.trim();
        if(comments != null && comments.length() > 0){
            runData.setComments(comments);
        } else {
            runData.generateDefaultComments(context, isImperial, 35, 0);
        }

        // If setShareOption was never called, the field is still null and that null is what gets
        // passed to the run data.
        runData.setShareOption(shareOption);
        runData.saveToInternalStorage(context);
    }

    public void setEditedComments(String comments) {
        this.editedComments = comments;
    }

    public void setShareOption(CommunityShareOption shareOption) {
        this.shareOption = shareOption;
    }

    public boolean isFirstWorkout() {
      // This is true only for the workout at index 0 of the default plan. A user-plan run never
      // counts as the first workout.
      return workout.getIndex() == 0 && !fromUserPlan;
    }

}
