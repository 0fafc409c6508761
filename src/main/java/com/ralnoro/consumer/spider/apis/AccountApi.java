/*
 * Retrofit calls that read and update a user profile. Each returns an unexecuted Call wrapping a
 * RestResponse, and it is sent only when the caller executes or enqueues it.
 */
package com.ralnoro.consumer.spider.apis;

import com.pelvivio.runner.dataset.retrofit.request.community.UserAccessTokenRequest;
import com.pelvivio.runner.dataset.retrofit.request.account.UserProfileRequest;
import com.pelvivio.runner.dataset.retrofit.response.SimpleResults;
import com.pelvivio.runner.dataset.retrofit.response.account.UserProfileResults;
import com.ralnoro.consumer.spider.rest.RestResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface AccountApi {
    /**
     * The action sits in the path as a fixed query parameter, so both methods POST to the same
     * endpoint.
     */
    @POST("/api?action=getUserProfile")
    Call<RestResponse<UserProfileResults>> getUserProfile(@Body UserAccessTokenRequest tokenRequest);

    @POST("/api?action=updateUserProfile")
    Call<RestResponse<SimpleResults>> updateUserProfile(@Body UserProfileRequest updateRequest);
}
