/*
 * Sends a Volley request with any HTTP method, parses the response body as a single JSON object,
 * and delivers that object to the listener together with the raw response headers in a JsonResult.
 * The charset comes from the Content-Type header through HttpHeaderParser. A decoding or JSON
 * syntax failure becomes a ParseError for the error listener. Unlike the other requests here, it
 * sets no retry policy and adds no headers of its own.
 */
package app.network;

import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonResponseRequest extends Request {
    private Response.Listener listener;

    /**
     * As a non-static inner class, each JsonResult keeps a reference to the request that created
     * it.
     */
    public class JsonResult {
        private Map headers;
        private JSONObject jsonObject;

        public JsonResult(JSONObject jsonObject, Map headers) {
            this.jsonObject = jsonObject;
            this.headers = headers;
        }

        public Map getHeaders() {
            return this.headers;
        }

        public JSONObject getJsonObject() {
            return this.jsonObject;
        }
    }

    public JsonResponseRequest(int method, String url, Response.Listener listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    @Override
    protected Response parseNetworkResponse(com.android.volley.NetworkResponse networkResponse) {
        try {
            // A body holding a JSON array or bare value fails here, because only an object is
            // accepted. The cache headers let Volley store the success result.
            return Response.success(new JsonResult(new JSONObject(new String(networkResponse.data, com.android.volley.toolbox.HttpHeaderParser.parseCharset(networkResponse.headers))), networkResponse.headers), com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(networkResponse));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException e2) {
            return Response.error(new ParseError(e2));
        }
    }

    protected void deliverResponse(JsonResult jsonResult) {
        this.listener.onResponse(jsonResult);
    }

    @Override
    protected void deliverResponse(Object obj) {
        // The object is the JsonResult built by parseNetworkResponse.
        deliverResponse((JsonResult) obj);
    }
}
