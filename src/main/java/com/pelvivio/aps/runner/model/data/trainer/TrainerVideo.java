/*
 * Picks a random video resource for each stage of a workout for one trainer. The constructor
 * copies five lists of raw file names from VideoLoader. Each getter picks one name at random on
 * every call and resolves it to a res/raw identifier.
 */
package com.pelvivio.aps.runner.model.data.trainer;

import android.content.Context;

import com.pelvivio.aps.runner.model.data.BasicPojo;

import java.util.Random;

public class TrainerVideo implements BasicPojo {
    /** Context in which this trainer is used; needed to retrieve resources through the Android library */
    private Context mContext;

    private String mTrainerId;

    private String[] videoIntro;
    private String[] videoStart;
    private String[] videoHalfway;
    private String[] videoEncourage;
    private String[] videoComplete;

    TrainerVideo(Context context, String trainerId) {
        mContext = context;
        mTrainerId = trainerId;
        // When no resource data is returned the lists stay null, and every getter then returns 0.
        TrainerVideoRes trainerVideoRes = VideoLoader.loadResource(trainerId);
        if (trainerVideoRes != null) {
            videoIntro = trainerVideoRes.getVideoIntro();
            videoStart = trainerVideoRes.getVideoStart();
            videoHalfway = trainerVideoRes.getVideoHalfway();
            videoEncourage = trainerVideoRes.getVideoEncourage();
            videoComplete = trainerVideoRes.getVideoComplete();
        }
    }

    /**
     * Field initializers run before the constructor body, so the generator exists before any
     * getter is called.
     */
    private final Random mRandom = new Random();

    /**
     * Returns 0 for a null or empty list, or when the chosen name has no raw resource; otherwise
     * each name is equally likely.
     */
    private int getRandomVideo(String[] videoOptions) {
        if (videoOptions == null || videoOptions.length == 0) {
            return 0;
        }

        // Random index selection
        String fileName = videoOptions[mRandom.nextInt(videoOptions.length)];
        // Video is looked up in res/raw
        return mContext.getResources().getIdentifier("raw/" + fileName,
                null, mContext.getPackageName());
    }

    public int getVideoCompleteId() {
        return getRandomVideo(videoComplete);
    }

    public int getVideoEncourageId() {
        return getRandomVideo(videoEncourage);
    }

    public int getVideoHalfwayId() {
        return getRandomVideo(videoHalfway);
    }

    public int getVideoIntroId() {
        return getRandomVideo(videoIntro);
    }

    public int getVideoStartId() {
        return getRandomVideo(videoStart);
    }
}
