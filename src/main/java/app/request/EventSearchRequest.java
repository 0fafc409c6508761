/*
 * Builds a Volley GET whose URL comes from the ApiParameters. Volley parses the response off the
 * main thread in parseNetworkResponse, decoding the body as UTF-8 JSON into Events, and then hands
 * that list to the ResponseListener through deliverResponse. A body that is not valid JSON becomes
 * a ParseError, which goes to the error listener instead.
 */
package app.request;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.pelvivio.as3client.domain.Event;
import com.pelvivio.as3client.parameters.ApiParameters;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * GETs the event search built by the parameters and answers the events of the response's
 * "results" array, in order.
 */
public class EventSearchRequest extends BaseRequest<ArrayList> {

    public interface ResponseListener {
        void onResponse(ArrayList events);
    }

    private final ResponseListener listener;

    public EventSearchRequest(ApiParameters parameters, ResponseListener listener,
                              Response.ErrorListener errorListener) {
        super(Method.GET, parameters.getUrl(), errorListener);
        this.listener = listener;
    }

    /**
     * Static, so any JSON body can be parsed the same way. A missing or non-array "results" gives
     * an empty list. A body that is not a JSON object, or a results element that is not an object,
     * throws JSONException.
     */
    public static ArrayList<Event> parseEvents(String body) throws JSONException {
        JSONArray results = new JSONObject(body).optJSONArray("results");
        ArrayList<Event> events = new ArrayList<>();
        if (results != null) {
            for (int i = 0; i < results.length(); i++) {
                events.add(new Event(results.getJSONObject(i)));
            }
        }
        return events;
    }

    @Override
    protected Response<ArrayList> parseNetworkResponse(NetworkResponse response) {
        try {
            String body = new String(response.data, StandardCharsets.UTF_8);
            // The cache headers parsed from the response are attached to the result so that
            // Volley's cache can store it.
            return Response.success(parseEvents(body), HttpHeaderParser.parseCacheHeaders(response));
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(ArrayList events) {
        listener.onResponse(events);
    }
}
