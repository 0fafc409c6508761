/*
 * Sends a GET (Volley method 0) to the city keyword search path under baseUrl, appending keywords
 * to the URL as the q parameter as given. The reply is parsed with Gson into an MmoResult of
 * MmoGeoAddress items. Instead of a token, each request sends an auth_key header: the SHA-256 hex
 * of a parameter string built from query, which is passed separately from keywords.
 */
package app.network;

import android.text.TextUtils;

import com.pelvivio.aps.runner.model.data.MmoGeoAddress;
import com.pelvivio.aps.runner.model.data.MmoResult;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class SearchCityRequest extends Request {
    private final Response.Listener listener;
    private final String query;

    public SearchCityRequest(String baseUrl, String keywords, String query, Response.Listener listener, Response.ErrorListener errorListener) {
        super(0, baseUrl + "/rest/v4/mmo/searchCityByKeywords?q=" + keywords, errorListener);
        this.query = query;
        this.listener = listener;
    }

    // SHA-256 of the sorted "key:value" query parameters.
    private String buildAuthKey() {
        // Example: query "Paris" gives the map {q=Paris}, the string "q:Paris", and that string's
        // SHA-256 hex. A null query becomes "q:".
        HashMap hashMap = new HashMap();
        String value = this.query;
        if (value == null) {
            value = "";
        }
        hashMap.put("q", value);
        return HashUtils.sha256(buildParamString(hashMap));
    }

    private String buildParamString(Map map) {
        ArrayList arrayList = new ArrayList(map.entrySet());
        // Sorting keys case-insensitively keeps the string independent of HashMap iteration order;
        // for example, {b=2, A=1} yields "A:1;b:2".
        arrayList.sort(new Comparator() {
            public final int compare(Object first, Object second) {
                Map.Entry entry = (Map.Entry) first;
                Map.Entry entry2 = (Map.Entry) second;
                return String.CASE_INSENSITIVE_ORDER.compare((String) entry.getKey(), (String) entry2.getKey());
            }
        });
        // Entries with null values are left out. If none remain the string is empty, and HashUtils
        // then returns an empty key.
        List list = (List) arrayList.stream().filter(new Predicate() {
            public final boolean test(Object item) {
                Map.Entry entry = (Map.Entry) item;
                return (entry == null || entry.getValue() == null) ? false : true;
            }
        }).collect(Collectors.toList());
        if (list.isEmpty()) {
            return "";
        }
        return TextUtils.join(";", (Iterable) list.stream().map(new Function() {
            public final Object apply(Object item) {
                return (String) ((Map.Entry) item).getKey() + ":" + ((String) ((Map.Entry) item).getValue());
            }
        }).collect(Collectors.toList()));
    }

    @Override
    protected Response parseNetworkResponse(com.android.volley.NetworkResponse networkResponse) {
        try {
            // getParameterized gives Gson the generic type MmoResult<MmoGeoAddress>, so nested
            // items are built as MmoGeoAddress objects instead of plain maps.
            return Response.success((MmoResult) new com.google.gson.Gson().fromJson(new String(networkResponse.data, com.android.volley.toolbox.HttpHeaderParser.parseCharset(networkResponse.headers)), com.google.gson.reflect.TypeToken.getParameterized(MmoResult.class, MmoGeoAddress.class).getType()), com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(networkResponse));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        }
    }

    protected void deliverResult(MmoResult mmoResult) {
        this.listener.onResponse(mmoResult);
    }

    @Override
    protected void deliverResponse(Object obj) {
        deliverResult((MmoResult) obj);
    }

    @Override
    public Map getHeaders() {
        HashMap hashMap = new HashMap();
        // The key is recomputed from query on every getHeaders call.
        hashMap.put("auth_key", buildAuthKey());
        return hashMap;
    }
}
