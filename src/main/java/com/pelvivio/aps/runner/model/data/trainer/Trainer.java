/*
 * Describes one trainer, found by its position in the trainers_id and trainers_name string arrays.
 * It resolves the trainer's colours, drawables, comments, voice tracks and videos from resources
 * whose names end in an underscore and the trainer id. The constructor reads the id first, because
 * every later lookup builds names from it. It then creates the helper objects and decides whether
 * the trainer starts locked. Lock state is kept per trainer in a small JSON file in app-private
 * storage: the constructor reads it back only for lockable trainers, and tryToUnlock writes it
 * after a matching code clears the lock.
 */
package com.pelvivio.aps.runner.model.data.trainer;

import android.content.Context;
import android.content.res.Resources;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.runner.model.data.plan.TrainingPlan;
import com.pelvivio.aps.runner.model.data.plan.Workout;
import com.pelvivio.aps.runner.ui.widget.TransparentActionBar;
import com.pelvivio.aps.tenk.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import androidx.core.graphics.ColorUtils;

/**
 * Class to describe a single trainer resource aspect of the application
 */
public class Trainer implements TransparentActionBar.TrainerLook {
    private static final String TAG = Trainer.class.getSimpleName();

    /**
     * JSON key that is written only when the trainer is unlocked; if it is absent on load, the
     * lock state set by the constructor stays in place.
     */
    private static final String FIELD_UNLOCKED = "Unlocked";

    /**
     * Alpha is capped at 0xf2 (242) but never raised, so getActionBarColor() passing 0xff gives a
     * header colour at alpha 242, while 0x80 passes through unchanged; ColorUtils then replaces
     * only the alpha byte of the resolved colour.
     */
    public int getActionBarColor(Context context, int alpha) {
        if (alpha > 0xf2) {
            alpha = 0xf2;
        }
        return ColorUtils.setAlphaComponent(getActionBarColor(context), alpha);
    }

    /**
     * Delegates with the workout's index, which picks a workout-specific comment only when
     * commentLevel is 0 or below.
     */
    public String getCommentForWorkout(Workout workout, int commentLevel) {
        return getCommentForWorkout(workout.getIndex(), commentLevel);
    }

    public String getCommentForWorkout(int workoutIndex, int commentLevel) {
        return mTrainerComments.getCommentForWorkout(workoutIndex, commentLevel);
    }

    /**
     * Set once in the constructor by comparing the id with default_trainer_id.
     */
    private boolean mDefaultTrainer = false;
    /**
     * Position in the trainers_id and trainers_name arrays; the constructor reads both arrays at
     * this index, so it must be within their length.
     */
    private int mIndex;
    private String mId;
    private String mName;
    private int mDrawableBackground;
    private int mGradientBackground;

    /** Context in which this trainer is used; needed to retrieve resources through the Android library */
    private Context mContext;

    /** Comments this trainer gives on workouts */
    private TrainerComments mTrainerComments;

    private TrainerVoice mTrainerVoice;

    private TrainerVideo mTrainerVideo;

    private TrainerResource mTrainerResource;

    private String mUnlockSequence;

    private String mUnlockSequenceAlt;

    /**
     * True while either unlock string is non-empty and no stored file marks the trainer unlocked;
     * cleared by tryToUnlock or by a stored Unlocked value.
     */
    private boolean mIsLocked;

    /**
     * Lazily built by getFilePath, which is its only reader.
     */
    private String mFilePath;

    private TrainingPlan mTrainingPlan;

    /**
     * getColorHeaderBkg holds a colour resource identifier, not a colour, so it is turned into an
     * ARGB value through the given context here.
     */
    public int getActionBarColor(Context context) {
        int actionBarColor = getTrainerResource().getColorHeaderBkg();
        return context.getResources().getColor(actionBarColor);
    }

    /**
     * Uses the application instance as context, so it works without an activity but reads
     * application resources.
     */
    public int getActionBarColor(int alpha) {
        return getActionBarColor(RunnerAndroidApplication.getInstance(), alpha);
    }

    public int getActionBarColor() {
        return getActionBarColor(0xff);
    }

    /**
     * Sole constructor
     */
    protected Trainer(Context context, int index, TrainingPlan trainingPlan) {
        mContext = context;
        mIndex = index;
        Resources res = context.getResources();
        // The id array decides which suffix every resource name below uses; an index past either
        // array's end throws ArrayIndexOutOfBoundsException.
        String[] ids = res.getStringArray(R.array.trainers_id);
        String[] names = res.getStringArray(R.array.trainers_name);
        mId = ids[mIndex];
        mName = names[mIndex];
        // Both lookups go through getResourceId, which needs mId set above; a missing drawable
        // gives 0.
        mGradientBackground = getResourceId("drawable/gradient_background");
        mDrawableBackground = getResourceId("drawable/img_main_bkg");

        // trainingPlan can be null
        mTrainingPlan = trainingPlan;

        mTrainerVoice = new TrainerVoice(mContext, mId);
        mTrainerVideo = new TrainerVideo(mContext, mId);
        // A null plan gives TrainerComments a null plan id, which leaves its comment list empty.
        mTrainerComments = new TrainerComments(mContext, mId, mTrainingPlan == null ? null : mTrainingPlan.getId());
        mTrainerResource = new TrainerResource(context, mId);
        // getString is called directly on the looked-up identifier, so both the trainer_unlock_
        // and trainer_unlock_alt_ strings must exist for each trainer id; an empty string means
        // that code is not used.
        mUnlockSequence = res.getString(mContext.getResources().getIdentifier("string/trainer_unlock_" + mId, null, mContext.getPackageName()));
        mUnlockSequenceAlt = res.getString(mContext.getResources().getIdentifier("string/trainer_unlock_alt_" + mId, null, mContext.getPackageName()));
        // A trainer is lockable when either code is non-empty, and only then is the stored state
        // read, so a trainer without a code is never locked even if a stale file exists.
        mIsLocked = (mUnlockSequence != null && mUnlockSequence.length() > 0) || (mUnlockSequenceAlt != null && mUnlockSequenceAlt.length() > 0);
        if (mIsLocked) {
            loadFromInternalStorage();
        }

        mDefaultTrainer =
            mId.equals(context.getString(R.string.default_trainer_id));
    }

    /**
     * Builds the file name once and caches it; for example, id abc gives trainer_data_abc.json.
     */
    private String getFilePath() {
        if (mFilePath == null) {
            mFilePath = String.format("trainer_data_%s.json", mId);
        }
        return mFilePath;
    }

    /**
     * Returns false without changes when no file exists. Otherwise it reads the whole file into
     * memory, parses it as JSON and, if the Unlocked key is present, sets the lock to its
     * negation. A read or parse error returns false and keeps the constructor's lock state, while
     * a file without the key still returns true.
     */
    private boolean loadFromInternalStorage() {
        boolean success = false;

        try {
            File file = mContext.getFileStreamPath(getFilePath());
            if (!file.exists()) {
                return false;
            }

            FileInputStream fis = mContext.openFileInput(getFilePath());
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            while ((n = fis.read(buf)) != -1) {
                baos.write(buf, 0, n);
            }
            fis.close();
            byte[] bytes = baos.toByteArray();

            // Decodes with the platform default charset, which matches the bytes that
            // saveToInternalStorage writes with getBytes().
            String data = new String(bytes);
            JSONObject obj = new JSONObject(data);
            if (obj.has(FIELD_UNLOCKED)) {
                mIsLocked = !obj.getBoolean(FIELD_UNLOCKED);
            }
            success = true;
        } catch (IOException e) {
            // state could not be read; keep the default lock state
        } catch (JSONException e) {
            // state could not be parsed; keep the default lock state
        }
        return success;
    }

    public void dump() {
        getIndex();
        getId();
        getName();
    }

    public int getDrawableBackground() {
        return mDrawableBackground;
    }

    public int getGradientBackground() {
        return mGradientBackground;
    }

    public String getId() {
        return mId;
    }

    public int getIndex() {
        return mIndex;
    }

    public String getName() {
        return mName;
    }

    public int getRandomVoiceTrackForType(int voiceType) {
        return  mTrainerVoice.getRandomVoiceTrackForType(voiceType);
    }

    /**
     * Retrieves the resource id of specific trainer data pertaining to this trainer instance
     * @param name The specific trainer resource name to find; follows simple format "drawable/gradient_background" such "<type>/<item>"
     * @return The resource identifier
     */
    public int getResourceId(String name) {
        // For name drawable/img_main_bkg and id abc this looks up drawable/img_main_bkg_abc;
        // getIdentifier returns 0 when no such resource exists.
        return mContext.getResources().getIdentifier(name + "_" + mId, null, mContext.getPackageName());
    }

    /**
     * Trainer resource can have an _ad variant.
     *
     * @param name of resource that may have _ad
     * @return resource if the _ad variant, else the normal variant.
     */
    public int getResourceIdWithAd(String name) {
        Resources res = mContext.getResources();
        // _ad variant of the resource
        int trainerHeader = res.getIdentifier(name + "_" + mId + "_ad", null, mContext.getPackageName());
        // A result of 0 means the _ad name is absent. For drawable/header and id abc the lookup
        // therefore moves from drawable/header_abc_ad to drawable/header_abc, and 0 comes back if
        // neither exists.
        if (trainerHeader <= 0) {
            // default if there's no such file
            trainerHeader = res.getIdentifier(name + "_" + mId, null, mContext.getPackageName());
        }
        return trainerHeader;
    }

    public TrainerResource getTrainerResource() {
        return mTrainerResource;
    }

    public TrainerVideo getTrainerVideo() {
        return mTrainerVideo;
    }

    public boolean isDefaultTrainer() {
        return mDefaultTrainer;
    }

    public boolean isLocked() {
        return mIsLocked;
    }

    public boolean isSelectedTrainer() {
        // Compares with the application's current trainer while ignoring case, so ids that differ
        // only in letter case count as the same trainer.
        Trainer trainer = RunnerAndroidApplication.getInstance().getTrainer();
        return this.getId().equalsIgnoreCase(trainer.getId());
    }

    /**
     * Overwrites the file each time, with either {"Unlocked": true} or, for a locked trainer, an
     * empty object; the empty object makes the next load keep the constructor's locked state.
     * Returns false if serializing or writing fails.
     */
    public boolean saveToInternalStorage() {
        boolean success = false;

        JSONObject jsonObject = new JSONObject();
        try {
            if (!mIsLocked) {
                jsonObject.put(FIELD_UNLOCKED, true);
            }
            FileOutputStream fos = null;
            try {
                fos = mContext.openFileOutput(getFilePath(), Context.MODE_PRIVATE);
                // toString(4) indents the JSON by four spaces; the bytes use the platform default
                // charset.
                fos.write(jsonObject.toString(4).getBytes());
                fos.close();
                success = true;
            } catch (IOException e) {
                // state could not be written
            }
        } catch (JSONException e) {
            // state could not be serialized
        }
        return success;
    }

    /**
     * Succeeds only for a locked trainer whose code equals either unlock string exactly, case
     * included; the trainer is unlocked in memory first and then saved before true is returned.
     */
    public boolean tryToUnlock(String unlockTest) {
        if (mIsLocked && (mUnlockSequence.equals(unlockTest) || mUnlockSequenceAlt.equals(unlockTest))) {
            mIsLocked = false;
            saveToInternalStorage();
            return true;
        }
        return false;
    }
}
