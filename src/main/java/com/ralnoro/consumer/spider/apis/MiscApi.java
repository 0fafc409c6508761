/*
 * A single parameterless GET that returns active Android app data wrapped in a RestResponse.
 */
package com.ralnoro.consumer.spider.apis;

import com.ralnoro.consumer.spider.apis.response.OtherAppResults;
import com.ralnoro.consumer.spider.rest.RestResponse;

import retrofit2.Call;
import retrofit2.http.GET;

public interface MiscApi {

    @GET("/misc?action=getActiveAndroidAppData")
    Call<RestResponse<OtherAppResults>> getActiveAndroidAppData();
}
