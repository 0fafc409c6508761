/*
 * Lets Volley send its requests through OkHttp. For each call, executeRequest builds a fresh
 * client using the request's timeout and copies the request headers and the extra headers. It then
 * sets the method and body through applyMethod, adds any interceptors and runs the call
 * synchronously on the calling thread. The OkHttp response's status, headers, length and body
 * stream are wrapped in Volley's HttpResponse for Volley to read.
 */
package app.runner;

import android.text.TextUtils;

import com.android.volley.Request;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class OkHttpStack extends com.android.volley.toolbox.BaseHttpStack {

    /**
     * Raw list whose elements are cast to OkHttp Interceptor at execute time; null, as set by the
     * no-argument constructor, means there are none.
     */
    private final List interceptors;

    public OkHttpStack() {
        this.interceptors = null;
    }

    public OkHttpStack(List interceptors) {
        this.interceptors = interceptors;
    }

    /**
     * Returns null when the request has no body; the media type is parsed from Volley's declared
     * body content type.
     */
    private static RequestBody toRequestBody(Request request) throws com.android.volley.AuthFailureError {
        byte[] bytes = request.getBody();
        return bytes == null ? null : RequestBody.create(MediaType.parse(request.getBodyContentType()), bytes);
    }

    /**
     * Entries with an empty name are dropped; repeated names stay as separate Volley headers in
     * their original order.
     */
    private List convertHeaders(Headers headers) {
        List<com.android.volley.Header> result = new ArrayList<>();
        for (int i = 0, size = headers.size(); i < size; ++i) {
            String name = headers.name(i);
            String value = headers.value(i);
            if (!TextUtils.isEmpty(name)) {
                result.add(new com.android.volley.Header(name, value));
            }
        }
        return result;
    }

    @Override
    public com.android.volley.toolbox.HttpResponse executeRequest(Request request, Map additionalHeaders) throws IOException, com.android.volley.AuthFailureError {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // The one Volley timeout in milliseconds bounds connecting, reading and writing
        // separately.
        builder.connectTimeout(request.getTimeoutMs(), TimeUnit.MILLISECONDS);
        builder.readTimeout(request.getTimeoutMs(), TimeUnit.MILLISECONDS);
        builder.writeTimeout(request.getTimeoutMs(), TimeUnit.MILLISECONDS);
        okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
        requestBuilder.url(request.getUrl());
        Map requestHeaders = request.getHeaders();
        // Null header values are skipped. addHeader keeps duplicates, so a key present in both
        // maps is sent twice, with the request's own headers first.
        for (String key : (Set<String>) requestHeaders.keySet()) {
            String value = (String) requestHeaders.get(key);
            if (value != null) {
                requestBuilder.addHeader(key, value);
            }
        }
        for (String key : (Set<String>) additionalHeaders.keySet()) {
            String value = (String) additionalHeaders.get(key);
            if (value != null) {
                requestBuilder.addHeader(key, value);
            }
        }
        applyMethod(requestBuilder, request);
        // An element that is not an Interceptor fails here with ClassCastException.
        if (!(this.interceptors == null || this.interceptors.isEmpty())) {
            for (Object interceptor : this.interceptors) {
                builder.addInterceptor((Interceptor) interceptor);
            }
        }
        Response okResponse = builder.build().newCall(requestBuilder.build()).execute();
        ResponseBody response = okResponse.body();
        InputStream responseStream = response == null ? null : response.byteStream();
        // OkHttp reports -1 for an unknown length, which passes through the int cast unchanged; a
        // missing body gives a null stream and length 0.
        int contentLength = response == null ? 0 : (int) response.contentLength();
        return new com.android.volley.toolbox.HttpResponse(okResponse.code(), convertHeaders(okResponse.headers()), contentLength, responseStream);
    }

    // Maps the Volley request method code onto the request builder.
    private static void applyMethod(okhttp3.Request.Builder builder, Request request) throws com.android.volley.AuthFailureError {
        switch (request.getMethod()) {
            case 0: // GET
                builder.get();
                return;
            case 1: // POST
                RequestBody postBody = toRequestBody(request);
                // Without a body the builder keeps OkHttp's default GET method, so a bodiless POST
                // goes out as GET; the PUT and PATCH cases below behave the same way.
                if (postBody != null) {
                    builder.post(postBody);
                    return;
                }
                return;
            case 2: // PUT
                RequestBody putBody = toRequestBody(request);
                if (putBody != null) {
                    builder.put(putBody);
                    return;
                }
                return;
            case 3: // DELETE
                // OkHttp's delete accepts a null body, so the result is passed through as is.
                builder.delete(toRequestBody(request));
                return;
            case 4: // HEAD
                builder.head();
                return;
            case 5: // OPTIONS
                builder.method("OPTIONS", null);
                return;
            case 6: // TRACE
                builder.method("TRACE", null);
                return;
            case 7: // PATCH
                RequestBody patchBody = toRequestBody(request);
                if (patchBody != null) {
                    builder.patch(patchBody);
                    return;
                }
                return;
            case -1: // deprecated GET or POST
                byte[] postOrDeprecatedBody = request.getBody();
                // Code -1 sends POST when a body exists and otherwise keeps the default GET.
                if (postOrDeprecatedBody != null) {
                    builder.post(RequestBody.create(MediaType.parse(request.getBodyContentType()), postOrDeprecatedBody));
                    return;
                }
                return;
            default:
                throw new IllegalStateException("Unknown method type.");
        }
    }
}
