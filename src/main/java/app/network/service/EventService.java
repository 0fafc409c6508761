/*
 * Loads the details of one event and turns the raw REST response into a mapped result.
 * getEventDetails checks the event's asset id, wraps the endpoint call with RequestHelper.wrap and
 * flatMaps each response into an Observable. That Observable either emits one mapped item and
 * completes, or fails with ServerFailedException.
 */
package app.network.service;

import android.text.TextUtils;

import com.pelvivio.as3client.domain.Event;
import com.pelvivio.runner.dataset.retrofit.endpoint.EventsEndpoint;
import com.pelvivio.runner.dataset.retrofit.exception.ParameterException;
import com.pelvivio.runner.dataset.retrofit.exception.ServerFailedException;
import com.pelvivio.runner.dataset.retrofit.request.event.EventIdRequest;
import com.ralnoro.consumer.spider.rest.RestResponse;
import com.pelvivio.runner.dataset.retrofit.response.event.GetEventDetailsResults;

import api.RetrofitFactory;
import remote.ErrorObservables;
import remote.EventDetailMapper;
import remote.RequestHelper;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;

public class EventService {
    private Observable createEventDetailsObservable(Event event, RestResponse result, String action) {
        return Observable.create(emitter -> {
            // the success flag is read but not used; the error string and results decide the outcome
            result.isSuccess();
            String error = result.getErrorString();
            // Any non-empty error string takes precedence. A response with no error but null
            // results still fails, with a generic message that names the action.
            if (!TextUtils.isEmpty(error) || result.getResults() == null) {
                if (!TextUtils.isEmpty(error)) {
                    emitter.onError(new ServerFailedException(error, action));
                } else {
                    emitter.onError(new ServerFailedException("Unknown error when accessing " + action, action));
                }
            } else {
                // The results are cast to GetEventDetailsResults and combined with the requested
                // Event by EventDetailMapper.
                GetEventDetailsResults response = (GetEventDetailsResults) result.getResults();

                emitter.onNext(EventDetailMapper.map(event, response));
                emitter.onComplete();
            }
        });
    }

    public Observable getEventDetails(Event event) {
        // A null event, a null asset id or one that is blank after trimming yields
        // ParameterException without a network call. No login check is made here.
        if (event == null || event.getAssetId() == null || event.getAssetId().trim().length() == 0) {
            return ErrorObservables.error(new ParameterException()).toObservable();
        }
        EventsEndpoint eventsEndpoint = RetrofitFactory.create(EventsEndpoint.class);

        return RequestHelper.wrap(eventsEndpoint.getEventDetails(new EventIdRequest(event.getAssetId())))
                .flatMap(eventDetailsResult -> toEventDetailsSource(event, "/rest/fitness/getEventDetails", (RestResponse) eventDetailsResult));
    }

    private ObservableSource toEventDetailsSource(Event event, String action, RestResponse result) {
        return createEventDetailsObservable(event, result, action);
    }
}
