package com.pelvivio.runner.dataset.retrofit.endpoint;

import com.pelvivio.runner.dataset.retrofit.request.community.UserAccessTokenRequest;
import com.pelvivio.runner.dataset.retrofit.request.account.UserProfileRequest;
import com.ralnoro.consumer.spider.rest.RestResponse;
import com.pelvivio.runner.dataset.retrofit.response.SimpleResults;
import com.pelvivio.runner.dataset.retrofit.response.account.UserProfileResults;

import ij.u_2;

import ng.o_2;

import retrofit2.http.Body;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface AccountEndpoint {
    /**
     * Both profile calls post to the same /api path; the action query parameter picks the
     * operation.
     */
    @POST("/api?action=getUserProfile")
    o_2<RestResponse<UserProfileResults>> getUserProfile(@Body UserAccessTokenRequest accessToken);

    @POST("/api?action=updateUserProfile")
    o_2<RestResponse<SimpleResults>> updateUserProfile(@Body UserProfileRequest data);

    /**
     * Multipart upload: apiVersion, appName and filename are sent as named form parts beside the
     * photo.
     */
    @Multipart
    @POST("/fitness/uploadUserAvatar")
    o_2<RestResponse<SimpleResults>> uploadAvatar(
            @Part("apiVersion") int apiVersion,
            @Part("appName") String appName,
            @Part("filename") String fileName,
            @Part u_2.c_2 photo);
}
