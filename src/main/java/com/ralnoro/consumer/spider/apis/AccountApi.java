package com.ralnoro.consumer.spider.apis;

import com.ralnoro.consumer.spider.apis.request.UserAccessTokenRequest;
import com.ralnoro.consumer.spider.apis.request.UserProfileRequest;
import com.ralnoro.consumer.spider.apis.response.SimpleResults;
import com.ralnoro.consumer.spider.apis.response.UserProfileResults;
import com.ralnoro.consumer.spider.rest.RestResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Both calls post to the same path. The action query parameter chooses the server operation, so it
 * must stay part of each route.
 */
public interface AccountApi {
    @POST("/api?action=getUserProfile")
    Call<RestResponse<UserProfileResults>> getUserProfile(@Body UserAccessTokenRequest tokenRequest);

    @POST("/api?action=updateUserProfile")
    Call<RestResponse<SimpleResults>> updateUserProfile(@Body UserProfileRequest updateRequest);
}
