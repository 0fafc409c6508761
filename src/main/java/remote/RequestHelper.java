package remote;

import android.text.TextUtils;

import com.pelvivio.runner.dataset.retrofit.exception.ServerFailedException;
import com.pelvivio.runner.dataset.retrofit.response.BaseResults;
import com.ralnoro.consumer.spider.rest.RestResponse;

import io.reactivex.rxjava3.core.Observable;

/**
 * Unwraps the dataset endpoints' RestResponse envelope: a reply that reports success and carries
 * results gives the results' entity; any other reply fails with ServerFailedException naming the
 * path.
 */
public final class RequestHelper {

    private static final RequestHelper INSTANCE = new RequestHelper();

    private RequestHelper() {
    }

    public static RequestHelper getInstance() {
        return INSTANCE;
    }

    /**
     * The raw envelopes, for callers that read them themselves.
     */
    public static <R> Observable<R> wrap(Observable<R> call) {
        return call;
    }

    public <E, T extends BaseResults<E>> Observable<E> execute(Observable<RestResponse<T>> call, String path) {
        return execute(call, false, path);
    }

    /**
     * With allowEmpty, a successful reply whose results or entity is missing completes without a
     * value instead of failing.
     */
    public <E, T extends BaseResults<E>> Observable<E> execute(Observable<RestResponse<T>> call, boolean allowEmpty,
                                                               String path) {
        return call.flatMap(response -> {
            String error = response.getErrorString();
            if (!response.isSuccess() || !TextUtils.isEmpty(error)) {
                return Observable.error(new ServerFailedException(
                        !TextUtils.isEmpty(error) ? error : "Request failed when accessing " + path, path));
            }
            E entity = response.getResults() != null ? response.getResults().getEntity() : null;
            if (entity == null) {
                return allowEmpty ? Observable.<E>empty()
                        : Observable.<E>error(new ServerFailedException("No results when accessing " + path, path));
            }
            return Observable.just(entity);
        });
    }
}
