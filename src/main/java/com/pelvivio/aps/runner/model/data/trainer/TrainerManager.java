/*
 * Singleton built on the application context that counts trainers from the trainers_id array once
 * and creates Trainer objects by index or by id. No Trainer is cached: each lookup constructs a
 * new one, so lock state is read from storage again every time. Unlocked trainers are addressed by
 * their rank among unlocked ones, which getUnlockedCount and getUnlockedTrainer work out by
 * walking every index in order.
 */
package com.pelvivio.aps.runner.model.data.trainer;

import android.content.Context;
import android.content.res.Resources;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.runner.model.data.plan.TrainingPlan;
import com.pelvivio.aps.tenk.R;

public class TrainerManager {
    private static final String TAG = TrainerManager.class.getSimpleName();

    public Trainer getTrainer(int index, TrainingPlan trainingPlan) {
        return new Trainer(mContext, index, trainingPlan);
    }

    /**
     * A null id matches the first entry, so it returns trainer 0. An unknown id falls back to the
     * trainer named by default_trainer_id, and null comes back only when that id is also missing
     * from the array.
     */
    public Trainer getTrainer(String id, TrainingPlan trainingPlan) {
        Resources res = mContext.getResources();
        String[] ids = res.getStringArray(R.array.trainers_id);
        int ix = 0;
        for (String s: ids) {
            if (id == null || s.equals(id)) {
                return new Trainer(mContext, ix, trainingPlan);
            }
            ix++;
        }

        String defaultTrainerId = res.getString(R.string.default_trainer_id);
        ix = 0;
        for (String s: ids) {
            if (s.equals(defaultTrainerId)) {
                return new Trainer(mContext, ix, trainingPlan);
            }
            ix++;
        }
        // Invalid input trainerId and the default trainer was not set correctly in strings.xml
        return null;
    }

    private static TrainerManager sInstance;

    private Context mContext;

    /**
     * Read once in the constructor; later calls rely on it and do not re-read the array.
     */
    private int mCount;

    private TrainerManager(Context context) {
        mContext = context;
        mCount = context.getResources().getStringArray(R.array.trainers_id).length;
    }

    public static TrainerManager getInstance() {
        if (sInstance == null) {
            sInstance = new TrainerManager(RunnerAndroidApplication.getInstance());
        }
        return sInstance;
    }

    public void dump(TrainingPlan trainingPlan) {
        for (int ix = 0; ix < mCount; ++ix) {
            Trainer trainer = getTrainer(ix, trainingPlan);
            trainer.dump();
        }
    }

    public int getCount() {
        return mCount;
    }

    public int getUnlockedCount() {
        int ix = 0;
        int unlockedCount = 0;
        while (ix < mCount) {
            Trainer trainer = new Trainer(mContext, ix, null);
            if (!trainer.isLocked()) {
                unlockedCount++;
            }
            ix++;
        }
        return unlockedCount;
    }

    /**
     * unlockedIndex counts only unlocked trainers: with trainer 0 locked and trainers 1 and 2
     * unlocked, index 1 returns trainer 2; an index past the unlocked count returns null.
     */
    public Trainer getUnlockedTrainer(int unlockedIndex, TrainingPlan trainingPlan) {
        int ix = 0;
        int unlockedCount = 0;
        while (ix < mCount) {
            Trainer trainer = new Trainer(mContext, ix, trainingPlan);
            if (!trainer.isLocked()) {
                if (unlockedCount == unlockedIndex) {
                    return trainer;
                }
                unlockedCount++;
            }
            ix++;
        }
        return null;
    }
    /**
     * Tries the code on every locked trainer, so one code may unlock several; the id of the last
     * one unlocked is returned, or null when none matched.
     */
    public String tryToUnlock(String unlockTest) {
        int ix = 0;
        String id = null;
        while (ix < mCount) {
            Trainer trainer = new Trainer(mContext, ix, null);
            if (trainer.isLocked() && trainer.tryToUnlock(unlockTest)) {
                // unlocked new trainer, get id so the caller can select
                id = trainer.getId();
            }
            ix++;
        }
        return id;
    }
}
