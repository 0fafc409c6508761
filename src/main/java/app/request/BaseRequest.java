package app.request;

import com.android.volley.Request;
import com.android.volley.Response;

/**
 * A Volley request to the event search, with the error callback its callers pass.
 */
public abstract class BaseRequest<T> extends Request<T> {

    public interface ErrorListener extends Response.ErrorListener {
    }

    protected BaseRequest(int method, String url, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
    }
}
