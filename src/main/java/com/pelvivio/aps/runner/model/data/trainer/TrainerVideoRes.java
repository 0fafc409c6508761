/*
 * Holds one trainer's id and five lists of video file names, one per workout stage, in the form
 * TrainerVideo reads them. It is a plain Serializable holder with package-private fields and
 * matching getters and setters.
 */
package com.pelvivio.aps.runner.model.data.trainer;

import com.pelvivio.aps.runner.model.data.BasicPojo;

import java.io.Serializable;

class TrainerVideoRes implements BasicPojo, Serializable {
    String trainer;
    String[] videoComplete;
    String[] videoEncourage;
    String[] videoHalfway;
    String[] videoIntro;
    String[] videoStart;

    /**
     * The getters hand back the stored arrays themselves, so a change made through a returned
     * array shows in this object.
     */
    public String getTrainer() {
        return trainer;
    }

    public String[] getVideoComplete() {
        return videoComplete;
    }

    public String[] getVideoEncourage() {
        return videoEncourage;
    }

    public String[] getVideoHalfway() {
        return videoHalfway;
    }

    public String[] getVideoIntro() {
        return videoIntro;
    }

    public String[] getVideoStart() {
        return videoStart;
    }

    public void setTrainer(String trainer) {
        this.trainer = trainer;
    }

    public void setVideoComplete(String[] videoComplete) {
        this.videoComplete = videoComplete;
    }

    public void setVideoEncourage(String[] videoEncourage) {
        this.videoEncourage = videoEncourage;
    }

    public void setVideoHalfway(String[] videoHalfway) {
        this.videoHalfway = videoHalfway;
    }

    public void setVideoIntro(String[] videoIntro) {
        this.videoIntro = videoIntro;
    }

    public void setVideoStart(String[] videoStart) {
        this.videoStart = videoStart;
    }


}
