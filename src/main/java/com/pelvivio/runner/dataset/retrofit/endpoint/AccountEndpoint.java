/*
 * Declares the Retrofit calls for the user's account: reading and updating the profile, and
 * uploading an avatar image. Each call returns an RxJava Observable whose item wraps the parsed
 * body in a RestResponse.
 */
package com.pelvivio.runner.dataset.retrofit.endpoint;

import com.pelvivio.runner.dataset.retrofit.request.community.UserAccessTokenRequest;
import com.pelvivio.runner.dataset.retrofit.request.account.UserProfileRequest;
import com.ralnoro.consumer.spider.rest.RestResponse;
import com.pelvivio.runner.dataset.retrofit.response.SimpleResults;
import com.pelvivio.runner.dataset.retrofit.response.account.UserProfileResults;

import okhttp3.MultipartBody;

import io.reactivex.rxjava3.core.Observable;

import retrofit2.http.Body;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface AccountEndpoint {
    /**
     * Both profile calls share one path, and the action query parameter picks the operation; the
     * access token travels in the JSON body.
     */
    @POST("/api?action=getUserProfile")
    Observable<RestResponse<UserProfileResults>> getUserProfile(@Body UserAccessTokenRequest accessToken);

    @POST("/api?action=updateUserProfile")
    Observable<RestResponse<SimpleResults>> updateUserProfile(@Body UserProfileRequest data);

    @Multipart
    @POST("/fitness/uploadUserAvatar")
    Observable<RestResponse<SimpleResults>> uploadAvatar(
            @Part("apiVersion") int apiVersion,
            @Part("appName") String appName,
            @Part("filename") String fileName,
            @Part MultipartBody.Part photo);
}
