package com.ralnoro.consumer.spider.apis.response;

import com.ralnoro.consumer.spider.rest.BaseResults;

/**
 * Declared by FitnessApi; nothing in the app calls getRecentFriendWorkouts.
 */
public class RecentFriendsWorkoutsResults extends BaseResults {
}
