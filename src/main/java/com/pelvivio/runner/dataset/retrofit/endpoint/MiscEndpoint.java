/*
 * Declares one Retrofit GET, with no body or parameters, that fetches active Android app data
 * wrapped in a RestResponse Observable.
 */
package com.pelvivio.runner.dataset.retrofit.endpoint;

import com.ralnoro.consumer.spider.rest.RestResponse;
import com.pelvivio.runner.dataset.retrofit.response.misc.OtherAppResults;

import io.reactivex.rxjava3.core.Observable;

import retrofit2.http.GET;

public interface MiscEndpoint {
    @GET("/misc?action=getActiveAndroidAppData")
    Observable<RestResponse<OtherAppResults>> getAndroidAppData();
}
