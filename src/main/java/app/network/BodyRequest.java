/*
 * Sends a POST (Volley method 1) whose body is the given string encoded as UTF-8 with a JSON
 * content type. When PassportManager has a current token, its Authorization value is added as a
 * header. Retries go through AuthRetryPolicy. Replies become a ParsedResponse: a JSON content type
 * yields the parsed object, an octet-stream type yields a success object together with the raw
 * bytes, and a missing part or any other type yields a ParseError. Volley passes the success value
 * to deliverResponse, which hands it to the listener.
 */
package app.network;

import com.pelvivio.consumer.passport.PassportManager;
import com.pelvivio.consumer.passport.Token;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BodyRequest extends Request {
    /**
     * Evaluates to "application/json; charset=utf-8", which matches the charset getBody encodes
     * with.
     */
    private static final String CONTENT_TYPE = String.format("application/json; charset=%s", new Object[]{"utf-8"});
    private final String body;
    private final Response.Listener listener;

    public BodyRequest(String url, Response.Listener listener, String body, Response.ErrorListener errorListener) {
        super(1, url, errorListener);
        this.listener = listener;
        this.body = body;
        setRetryPolicy(new AuthRetryPolicy());
    }

    @Override
    protected Response parseNetworkResponse(com.android.volley.NetworkResponse networkResponse) {
        JSONObject jSONObject;
        // A response without headers or data is rejected before any header is read.
        if (networkResponse != null && networkResponse.headers != null && networkResponse.data != null) {
            String contentType = (String) networkResponse.headers.get("Content-Type");
            if (contentType != null) {
                // contains also matches values that carry parameters, such as "application/json;
                // charset=utf-8".
                if (contentType.contains("application/json")) {
                    try {
                        // parseCharset reads the charset from the response's Content-Type header
                        // and uses Volley's default when none is given.
                        jSONObject = new JSONObject(new String(networkResponse.data, com.android.volley.toolbox.HttpHeaderParser.parseCharset(networkResponse.headers)));
                    } catch (UnsupportedEncodingException e) {
                        return Response.error(new ParseError(e));
                    } catch (JSONException e2) {
                        return Response.error(new ParseError(e2));
                    }
                    // No byte buffer is attached for JSON replies, and the cache entry comes from
                    // the response headers.
                    return Response.success(new ParsedResponse(jSONObject, null), com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(networkResponse));
                }
                if (contentType.contains("application/octet-stream")) {
                    // Binary bodies get a synthetic success object next to the raw bytes.
                    try {
                        jSONObject = new JSONObject();
                        jSONObject.put("success", true);
                    } catch (JSONException e3) {
                        return Response.error(new ParseError(e3));
                    }
                    return Response.success(new ParsedResponse(jSONObject, ByteBuffer.wrap(networkResponse.data)), com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(networkResponse));
                }
            }
            // This covers a Content-Type that is neither JSON nor octet-stream, as well as a
            // missing Content-Type.
            return Response.error(new ParseError());
        }
        return Response.error(new ParseError());
    }

    protected void deliverResponse(ParsedResponse parsedResponse) {
        this.listener.onResponse(parsedResponse);
    }

    @Override
    protected void deliverResponse(Object obj) {
        // The object is the success value built by parseNetworkResponse, so it is always a
        // ParsedResponse.
        deliverResponse((ParsedResponse) obj);
    }

    @Override
    public byte[] getBody() {
        try {
            // A null body string means the POST is sent without a body.
            if (this.body == null) {
                return null;
            }
            return this.body.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            String.format("Unsupported Encoding while trying to get the bytes of %s using %s", new Object[]{this.body, "utf-8"});
            return null;
        }
    }

    @Override
    public String getBodyContentType() {
        return CONTENT_TYPE;
    }

    @Override
    public Map getHeaders() {
        // A new map is built on every call; without a token it is empty.
        HashMap hashMap = new HashMap();
        Token currentToken = PassportManager.getCurrentToken();
        if (currentToken != null) {
            hashMap.put("Authorization", currentToken.getAuthorization());
        }
        return hashMap;
    }
}
