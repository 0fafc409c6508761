/*
 * Declares Retrofit POST calls for events: fetching one event's details, and reading, adding and
 * removing the user's favorite events. Each sends a JSON body and returns an Observable of
 * RestResponse.
 */
package com.pelvivio.runner.dataset.retrofit.endpoint;

import com.pelvivio.runner.dataset.retrofit.request.event.EventIdRequest;
import com.pelvivio.runner.dataset.retrofit.request.event.FavoriteEventsIdsRequest;
import com.pelvivio.runner.dataset.retrofit.request.event.GetFavoriteEventsRequest;
import com.ralnoro.consumer.spider.rest.RestResponse;
import com.pelvivio.runner.dataset.retrofit.response.SimpleResults;
import com.pelvivio.runner.dataset.retrofit.response.event.GetEventDetailsResults;
import com.pelvivio.runner.dataset.retrofit.response.event.GetFavoriteEventsResults;

import io.reactivex.rxjava3.core.Observable;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface EventsEndpoint {

    @POST("/rest/fitness/getEventDetails")
    Observable<RestResponse<GetEventDetailsResults>> getEventDetails(@Body EventIdRequest eventId);

    @POST("/rest/fitness/getFavoriteEvents")
    Observable<RestResponse<GetFavoriteEventsResults>> getFavoriteEvents(@Body GetFavoriteEventsRequest data);

    /**
     * Delete and save share FavoriteEventsIdsRequest, so one list of ids can drive either call;
     * both report only a SimpleResults outcome.
     */
    @POST("/rest/fitness/deleteFavoriteEvents")
    Observable<RestResponse<SimpleResults>> deleteFavoriteEvents(@Body FavoriteEventsIdsRequest eventIds);

    @POST("/rest/fitness/saveFavoriteEvents")
    Observable<RestResponse<SimpleResults>> saveFavoriteEvents(@Body FavoriteEventsIdsRequest eventIds);
}
