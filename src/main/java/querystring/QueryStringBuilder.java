/*
 * Builds the query in one pass over a raw list, casting each element to QueryParam. An element of
 * any other type throws ClassCastException.
 */
package querystring;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import query.QueryParam;

/**
 * Joins QueryParams into "name=value&name=value", URL-encoded, in list order. A param whose value
 * is null is left out.
 */
public final class QueryStringBuilder {

    private QueryStringBuilder() {
    }

    public static String build(ArrayList params) {
        StringBuilder builder = new StringBuilder();
        for (Object item : params) {
            QueryParam param = (QueryParam) item;
            if (param.getValue() == null) {
                continue;
            }
            // Puts '&' only between pairs that were written, so skipped null values leave no
            // doubled separators: [a=1, b=null, c="x y"] gives "a=1&c=x+y".
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(encode(param.getName())).append('=').append(encode(param.getValue()));
        }
        return builder.toString();
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
