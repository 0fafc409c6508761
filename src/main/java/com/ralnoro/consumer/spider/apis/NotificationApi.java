/*
 * Registers an Android device for notifications through two overloads of registerAndroid. Java
 * tells them apart by their parameter lists, so callers choose an endpoint by the arguments they
 * pass.
 */
package com.ralnoro.consumer.spider.apis;

import com.ralnoro.consumer.spider.apis.request.RegisterAndroidRequest;
import com.ralnoro.consumer.spider.apis.response.RegisterAndroidResults;
import com.ralnoro.consumer.spider.apis.response.RegisterResults;
import com.ralnoro.consumer.spider.rest.RestResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface NotificationApi {
    /**
     * POSTs a request object to the secure_notification endpoint and gets RegisterAndroidResults
     * back.
     */
    @POST("/secure_notification/registerAndroid")
    Call<RestResponse<RegisterAndroidResults>> registerAndroid(@Body RegisterAndroidRequest androidRequest);

    /**
     * Sends the registration as URL-encoded query parameters on a GET and returns RegisterResults.
     * Retrofit leaves out any query parameter whose value is null.
     */
    @GET("/notification?action=registerAndroid")
    Call<RestResponse<RegisterResults>> registerAndroid(@Query("appName") String appName,
                                                        @Query("appVersion") String appVersion,
                                                        @Query("registrationId") String regId,
                                                        @Query("deviceId") String deviceId);
}
