package app.runner;

import android.text.TextUtils;

import com.android.volley.Request;

import ij.q_2;
import ij.s_2;
import ij.t_2;
import ij.v_2;
import ij.w_2;
import ij.x_2;
import ij.y_2;
import ij.z_2;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Runs a Volley Request through the ij client classes. A new client is built for each request.
 */
public class OkHttpStack extends t7.a_2 {

    /**
     * Null, from the no-argument constructor, and empty both add no interceptors.
     */
    private final List interceptors;

    public OkHttpStack() {
        this.interceptors = null;
    }

    public OkHttpStack(List interceptors) {
        this.interceptors = interceptors;
    }

    /**
     * Returns null when request.j() has no bytes; each method case decides what a null body means.
     */
    private static x_2 toRequestBody(Request request) {
        byte[] bytes = request.j();
        return bytes == null ? null : x_2.create(t_2.g(request.k()), bytes);
    }

    /**
     * Entries whose name is null or empty are dropped. Other entries keep their order, and their
     * values are left as they are.
     */
    private List convertHeaders(q_2 headers) {
        List<s7.b_2> result = new ArrayList<>();
        for (int i = 0, size = headers.size(); i < size; ++i) {
            String name = headers.i(i);
            String value = headers.l(i);
            if (!TextUtils.isEmpty(name)) {
                result.add(new s7.b_2(name, value));
            }
        }
        return result;
    }

    @Override
    public t7.f_2 a(Request request, Map additionalHeaders) throws IOException {
        v_2.a_2 builder = new v_2.a_2();
        builder.d(request.x(), TimeUnit.MILLISECONDS);
        builder.K(request.x(), TimeUnit.MILLISECONDS);
        builder.L(request.x(), TimeUnit.MILLISECONDS);
        w_2.a_2 requestBuilder = new w_2.a_2();
        requestBuilder.o(request.z());
        Map requestHeaders = request.n();
        // Request headers go in before additionalHeaders. Entries with a null value are skipped in
        // both.
        for (String key : (Set<String>) requestHeaders.keySet()) {
            String value = (String) requestHeaders.get(key);
            if (value != null) {
                requestBuilder.a(key, value);
            }
        }
        for (String key : (Set<String>) additionalHeaders.keySet()) {
            String value = (String) additionalHeaders.get(key);
            if (value != null) {
                requestBuilder.a(key, value);
            }
        }
        // An unknown method code throws here, before any network call.
        applyMethod(requestBuilder, request);
        if (!(this.interceptors == null || this.interceptors.isEmpty())) {
            for (Object interceptor : this.interceptors) {
                builder.b((s_2) interceptor);
            }
        }
        // Runs synchronously; an IOException reaches the caller.
        y_2 okResponse = builder.c().a(requestBuilder.b()).execute();
        z_2 response = okResponse.a();
        // When okResponse.a() is null, the result has a null stream and length 0.
        InputStream responseStream = response == null ? null : response.byteStream();
        int contentLength = response == null ? 0 : (int) response.contentLength();
        return new t7.f_2(okResponse.f(), convertHeaders(okResponse.z()), contentLength, responseStream);
    }

    // Maps the Volley request method code onto the request builder.
    private static void applyMethod(w_2.a_2 builder, Request request) {
        switch (request.o()) {
            case 0: // GET
                builder.d();
                return;
            case 1: // POST
                x_2 postBody = toRequestBody(request);
                // With no body, POST, PUT and PATCH return without setting a method on the
                // builder.
                if (postBody != null) {
                    builder.j(postBody);
                    return;
                }
                return;
            case 2: // PUT
                x_2 putBody = toRequestBody(request);
                if (putBody != null) {
                    builder.k(putBody);
                    return;
                }
                return;
            case 3: // DELETE
                // DELETE passes the body even when it is null.
                builder.c(toRequestBody(request));
                return;
            case 4: // HEAD
                builder.e();
                return;
            case 5: // OPTIONS
                builder.h("OPTIONS", null);
                return;
            case 6: // TRACE
                builder.h("TRACE", null);
                return;
            case 7: // PATCH
                x_2 patchBody = toRequestBody(request);
                if (patchBody != null) {
                    builder.i(patchBody);
                    return;
                }
                return;
            case -1: // deprecated GET or POST
                // Reads the bytes directly and, when there are any, sends them the way POST does.
                byte[] postOrDeprecatedBody = request.j();
                if (postOrDeprecatedBody != null) {
                    builder.j(x_2.create(t_2.g(request.k()), postOrDeprecatedBody));
                    return;
                }
                return;
            default:
                // Codes outside -1 to 7 are rejected.
                throw new IllegalStateException("Unknown method type.");
        }
    }
}
