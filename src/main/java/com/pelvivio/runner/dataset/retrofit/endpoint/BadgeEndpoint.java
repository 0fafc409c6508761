/*
 * Declares Retrofit POST calls for badges: counting a user's event actions, saving earned badges
 * and fetching a person's badges. Each sends a JSON body and returns an Observable of
 * RestResponse.
 */
package com.pelvivio.runner.dataset.retrofit.endpoint;

import com.pelvivio.runner.dataset.retrofit.request.PersonIdRequest;
import com.pelvivio.runner.dataset.retrofit.request.badge.AddBadgesRequest;
import com.pelvivio.runner.dataset.retrofit.request.badge.CountEventRequest;
import com.ralnoro.consumer.spider.rest.RestResponse;
import com.pelvivio.runner.dataset.retrofit.response.SimpleResults;
import com.pelvivio.runner.dataset.retrofit.response.badge.BadgesResults;
import com.pelvivio.runner.dataset.retrofit.response.badge.CountTotalResults;

import io.reactivex.rxjava3.core.Observable;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface BadgeEndpoint {

    @POST("/rest/fitness/countEventActions")
    Observable<RestResponse<CountTotalResults>> countEventActions(@Body CountEventRequest data);

    /**
     * Saving reports only a SimpleResults outcome, so a caller that needs the stored badges must
     * call getUserBadges afterwards.
     */
    @POST("/rest/fitness/saveUserBadges")
    Observable<RestResponse<SimpleResults>> saveUserBadges(@Body AddBadgesRequest data);

    @POST("/rest/fitness/getUserBadges")
    Observable<RestResponse<BadgesResults>> getUserBadges(@Body PersonIdRequest data);
}
