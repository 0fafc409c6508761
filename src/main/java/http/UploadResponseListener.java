package http;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * Receives both outcomes of a workout upload: the reply's JSON or the Volley error.
 */
public interface UploadResponseListener extends Response.Listener<JSONObject>, Response.ErrorListener {
}
