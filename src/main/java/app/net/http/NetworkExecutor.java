/*
 * Runs a Volley request over a BaseHttpStack and turns the reply into a NetworkResponse.
 * performRequest loops. Each pass sends the request with cache headers and returns at once on 304.
 * Otherwise it reads the body through the shared ByteArrayPool and returns on a 2xx code. Any
 * IOException, including the one raised for other codes, goes to NetworkUtility. The loop has no
 * break, so it ends only by a return or by an exception thrown from those calls.
 */
package app.net.http;

import android.os.SystemClock;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import com.android.volley.Network;
import com.android.volley.NetworkResponse;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HttpResponse;
import com.android.volley.toolbox.HttpStack;

public class NetworkExecutor implements Network {

    protected final HttpStack stack;
    protected final ByteArrayPool pool;
    private final BaseHttpStack httpStack;

    public NetworkExecutor(BaseHttpStack httpStack) {
        // The default pool keeps at most 4096 bytes of spare buffers.
        this(httpStack, new ByteArrayPool(4096));
    }

    public NetworkExecutor(final BaseHttpStack httpStack, final ByteArrayPool pool) {
        this.httpStack = httpStack;
        // Both fields reference the same stack; requests go through httpStack.
        this.stack = httpStack;
        this.pool = pool;
    }

    @Override
    public NetworkResponse performRequest(final Request request) throws VolleyError {
        final long requestStart = SystemClock.elapsedRealtime();
        HttpResponse httpResponse = null;
        byte[] responseContents = null;
        while (true) {
            IOException e;
            // Reset on each pass so the retry decision never sees an earlier attempt's response or
            // body.
            httpResponse = null;
            responseContents = null;
            try {
                final Map<String, String> headers = HttpHeaderParser.getCacheHeaders(request.getCacheEntry());
                httpResponse = httpStack.executeRequest(request, headers);
                final int statusCode = httpResponse.getStatusCode();
                final List mutableList = httpResponse.getHeaders();
                if (statusCode == 304) {
                    final long requestDuration = SystemClock.elapsedRealtime() - requestStart;
                    return NetworkUtility.getNotModifiedNetworkResponse(request, requestDuration, mutableList);
                }
                final InputStream inputStream = httpResponse.getContent();
                if (inputStream != null) {
                    responseContents = NetworkUtility.inputStreamToBytes(inputStream, httpResponse.getContentLength(), pool);
                } else {
                    // A reply without a stream gets an empty body rather than null.
                    responseContents = new byte[0];
                }
                final long requestDuration = SystemClock.elapsedRealtime() - requestStart;
                NetworkUtility.logSlowRequests(requestDuration, request, responseContents, statusCode);
                if (statusCode < 200 || statusCode > 299) {
                    // Raised after the body is read, so the retry check below receives both the
                    // response and its contents for non-2xx codes.
                    throw new IOException();
                }
                return new NetworkResponse(statusCode, responseContents, false, SystemClock.elapsedRealtime() - requestStart, mutableList);
            } catch (IOException ex) {
                e = ex;
            }

            NetworkUtility.attemptRetryOnException(request, NetworkUtility.shouldRetryException(request, e, requestStart, httpResponse, responseContents));
        }

    }
}
