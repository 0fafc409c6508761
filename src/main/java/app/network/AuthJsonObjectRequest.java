package app.network;

import com.pelvivio.consumer.passport.PassportManager;
import com.pelvivio.consumer.passport.Token;
import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Adds a token Authorization header and its own AuthRetryPolicy on top of com.android.volley.toolbox.JsonObjectRequest.
 */
public class AuthJsonObjectRequest extends com.android.volley.toolbox.JsonObjectRequest {
    public AuthJsonObjectRequest(int method, String url, JSONObject jsonRequest, Response.Listener listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
        setRetryPolicy(new AuthRetryPolicy());
    }

    @Override
    protected Response parseNetworkResponse(com.android.volley.NetworkResponse networkResponse) {
        try {
            return super.parseNetworkResponse(networkResponse);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public Map getHeaders() {
        // Builds a fresh map without calling super.getHeaders(). The map is empty when there is no token.
        HashMap hashMap = new HashMap();
        Token currentToken = PassportManager.getCurrentToken();
        if (currentToken != null) {
            hashMap.put("Authorization", currentToken.getAuthorization());
        }
        return hashMap;
    }
}
