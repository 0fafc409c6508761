package com.ralnoro.consumer.spider.apis.request;

/**
 * Asks for the route of one run of a workout. It names the run the way a delete does: workout
 * name, plan id and iteration.
 */
public class RouteDataRequest extends DeleteEnduranceWorkoutRequest {
}
