/*
 * Reads the answer to saving an endurance workout. The JSON key saveEnduranceWorkout maps to a
 * SavedEnduranceWorkout whose only value is the workout id under the key workoutGuid. Equality,
 * hashing and the string form all pass straight down to that id, so two results with the same id
 * are equal, and so are two results that both lack one.
 */
package com.ralnoro.consumer.spider.apis.response;

import com.ralnoro.consumer.spider.rest.BaseResults;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class SaveEnduranceWorkoutResults extends BaseResults {

    /**
     * The Java name is enduranceWorkout and the JSON name is saveEnduranceWorkout; both accessors
     * follow the Java name.
     */
    @JsonProperty(value = "saveEnduranceWorkout")
    private SavedEnduranceWorkout enduranceWorkout;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SaveEnduranceWorkoutResults that = (SaveEnduranceWorkoutResults) o;

        // Null-safe: equal when both are null or when SavedEnduranceWorkout.equals holds, and that
        // method compares only the guid.
        return !(enduranceWorkout != null ? !enduranceWorkout.equals(that.enduranceWorkout) : that.enduranceWorkout != null);
    }

    public SavedEnduranceWorkout getEnduranceWorkout() {
        return enduranceWorkout;
    }

    @Override
    public int hashCode() {
        return enduranceWorkout != null ? enduranceWorkout.hashCode() : 0;
    }

    public void setEnduranceWorkout(SavedEnduranceWorkout enduranceWorkout) {
        this.enduranceWorkout = enduranceWorkout;
    }

    @Override
    public String toString() {
        return "SaveEnduranceWorkoutResults{" +
                "enduranceWorkout=" + enduranceWorkout +
                '}';
    }

    public class SavedEnduranceWorkout implements Serializable {

        /**
         * Stored as guid in Java and exchanged as workoutGuid in JSON.
         */
        @JsonProperty(value = "workoutGuid")
        private String guid;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            SavedEnduranceWorkout that = (SavedEnduranceWorkout) o;

            return !(guid != null ? !guid.equals(that.guid) : that.guid != null);
        }

        public String getGuid() {
            return guid;
        }

        @Override
        public int hashCode() {
            return guid != null ? guid.hashCode() : 0;
        }

        public void setGuid(String guid) {
            this.guid = guid;
        }

        @Override
        public String toString() {
            // Labels itself EnduranceWorkout rather than using the class name, and prints
            // guid='null' when the id is unset.
            return "EnduranceWorkout{" +
                    "guid='" + guid + '\'' +
                    '}';
        }
    }
}
