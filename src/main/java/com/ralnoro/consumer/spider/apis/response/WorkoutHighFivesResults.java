/*
 * Unpacks the high fives given to a workout: the key getWorkoutHighFives leads to a
 * GetWorkoutHighFives object whose highFives array becomes a list of WorkoutHighFive. Unknown keys
 * at both levels are skipped rather than failing the parse.
 */
package com.ralnoro.consumer.spider.apis.response;

import com.ralnoro.consumer.spider.apis.domain.WorkoutHighFive;
import com.ralnoro.consumer.spider.rest.BaseResults;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class WorkoutHighFivesResults extends BaseResults {
    @JsonProperty(value = "getWorkoutHighFives")
    private GetWorkoutHighFives workoutHighFives;

    public GetWorkoutHighFives getWorkoutHighFives() {
        return workoutHighFives;
    }

    public void setWorkoutHighFives(GetWorkoutHighFives workoutHighFives) {
        this.workoutHighFives = workoutHighFives;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class GetWorkoutHighFives implements Serializable {

        /**
         * No annotation, so the JSON key is highFives, taken from the accessor name; the list
         * stays null when that key is absent.
         */
        private List<WorkoutHighFive> highFives;

        public List<WorkoutHighFive> getHighFives() {
            return highFives;
        }

        public void setHighFives(List<WorkoutHighFive> highFives) {
            this.highFives = highFives;
        }
    }
}
