package com.ralnoro.consumer.spider.apis.response;

import com.ralnoro.consumer.spider.rest.BaseResults;

/**
 * Declared by FitnessApi; the app reads these workouts through WorkoutDispatcher's own JSON parsing.
 */
public class EnduranceWorkoutsForUsersResults extends BaseResults {
}
