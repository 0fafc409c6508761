package app.net.http;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;

import org.json.JSONObject;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import http.UploadResponseListener;

/**
 * Waits for a Volley JSON reply: passed as an upload's listeners, then get() blocks until the reply
 * or the error arrives (an error is thrown as ExecutionException). Volley's RequestFuture does the
 * work.
 */
public final class JsonFuture implements UploadResponseListener, Future<JSONObject> {

    private final RequestFuture<JSONObject> future = RequestFuture.newFuture();

    private JsonFuture() {
    }

    public static JsonFuture newFuture() {
        return new JsonFuture();
    }

    @Override
    public void onResponse(JSONObject response) {
        future.onResponse(response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        future.onErrorResponse(error);
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return future.cancel(mayInterruptIfRunning);
    }

    @Override
    public boolean isCancelled() {
        return future.isCancelled();
    }

    @Override
    public boolean isDone() {
        return future.isDone();
    }

    @Override
    public JSONObject get() throws InterruptedException, ExecutionException {
        return future.get();
    }

    @Override
    public JSONObject get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        return future.get(timeout, unit);
    }
}
