/*
 * Uploads a multipart form by POST (method 1). Each params entry becomes a UTF-8 text part, and
 * the optional file becomes a part named "Upload". The builder is filled once in the constructor.
 * getBody builds the entity and stores it, and getBodyContentType reads the multipart type and
 * boundary from that stored entity. The reply is parsed as one JSON object. Requests carry the
 * current token's Authorization header and retry through AuthRetryPolicy.
 */
package app.network;

import com.pelvivio.consumer.passport.PassportManager;
import com.pelvivio.consumer.passport.Token;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;

import cz.msebera.android.httpclient.entity.ContentType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class MultipartUploadRequest extends Request {
    private cz.msebera.android.httpclient.HttpEntity entity;
    private final File file;
    private final Response.Listener listener;
    /**
     * Receives all parts in the constructor and is built again on each getBody call.
     */
    private cz.msebera.android.httpclient.entity.mime.MultipartEntityBuilder multipartBuilder = cz.msebera.android.httpclient.entity.mime.MultipartEntityBuilder.create();
    private final Map params;

    public MultipartUploadRequest(String url, Response.Listener listener, Response.ErrorListener errorListener, File file, Map params) {
        super(1, url, errorListener);
        this.listener = listener;
        this.file = file;
        this.params = params;
        buildMultipart();
        setRetryPolicy(new AuthRetryPolicy());
    }

    private void buildMultipart() {
        ContentType textType = ContentType.create("text/plain", StandardCharsets.UTF_8);
        // Every key and value must be a String, or the casts throw. A null params map makes the
        // constructor itself throw.
        for (Map.Entry entry : (Set<Map.Entry>) this.params.entrySet()) {
            this.multipartBuilder.addTextBody((String) entry.getKey(), (String) entry.getValue(), textType);
        }
        File uploadFile = this.file;
        if (uploadFile != null) {
            // FileBody reads the file only when the entity is written in getBody, so the file must
            // still exist at send time.
            this.multipartBuilder.addPart("Upload", new cz.msebera.android.httpclient.entity.mime.content.FileBody(uploadFile));
        }
    }

    @Override
    protected Response parseNetworkResponse(com.android.volley.NetworkResponse networkResponse) {
        try {
            return Response.success(new JSONObject(new String(networkResponse.data, com.android.volley.toolbox.HttpHeaderParser.parseCharset(networkResponse.headers))), com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(networkResponse));
        } catch (UnsupportedEncodingException | JSONException e) {
            return Response.error(new ParseError(e));
        }
    }

    protected void deliverResponse(JSONObject jSONObject) {
        this.listener.onResponse(jSONObject);
    }

    @Override
    protected void deliverResponse(Object obj) {
        // The object is the JSONObject built by parseNetworkResponse.
        deliverResponse((JSONObject) obj);
    }

    @Override
    public byte[] getBody() {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            // Each build can choose a new boundary, so getBodyContentType must read the entity
            // from the most recent getBody call for the header to match the body.
            cz.msebera.android.httpclient.HttpEntity builtEntity = this.multipartBuilder.build();
            this.entity = builtEntity;
            builtEntity.writeTo(byteArrayOutputStream);
        } catch (IOException e) {
            VolleyLog.e("IOException writing to ByteArrayOutputStream");
            // A write failure becomes an unchecked exception instead of a truncated body.
            throw new IllegalStateException("Could not write multipart body", e);
        }
        return byteArrayOutputStream.toByteArray();
    }

    @Override
    public String getBodyContentType() {
        cz.msebera.android.httpclient.HttpEntity currentEntity = this.entity;
        if (currentEntity != null) {
            // The value includes the boundary, as in "multipart/form-data; boundary=...". Before
            // the first getBody call there is no entity, and the method returns null.
            return currentEntity.getContentType().getValue();
        }
        return null;
    }

    @Override
    public Map getHeaders() {
        HashMap hashMap = new HashMap();
        Token currentToken = PassportManager.getCurrentToken();
        if (currentToken != null) {
            hashMap.put("Authorization", currentToken.getAuthorization());
        }
        return hashMap;
    }
}
