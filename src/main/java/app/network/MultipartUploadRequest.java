package app.network;

import com.pelvivio.consumer.passport.PassportManager;
import com.pelvivio.consumer.passport.Token;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.g_2;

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

/**
 * Posts text fields plus an optional file as multipart, with a token Authorization header.
 */
public class MultipartUploadRequest extends Request {
    private cf.f_2 entity;
    private final File file;
    private final Response.Listener listener;
    private gf.j_2 multipartBuilder = gf.j_2.f();
    private final Map params;

    public MultipartUploadRequest(String url, Response.Listener listener, Response.ErrorListener errorListener, File file, Map params) {
        super(1, url, errorListener);
        this.listener = listener;
        this.file = file;
        this.params = params;
        // Parts are fixed at construction, so later changes to params are not sent.
        buildMultipart();
        L(new AuthRetryPolicy());
    }

    private void buildMultipart() {
        ContentType textType = ContentType.create("text/plain", StandardCharsets.UTF_8);
        // Every value is cast to String, and text parts use text/plain in UTF-8.
        for (Map.Entry entry : (Set<Map.Entry>) this.params.entrySet()) {
            this.multipartBuilder.c((String) entry.getKey(), (String) entry.getValue(), textType);
        }
        File uploadFile = this.file;
        if (uploadFile != null) {
            // The file goes under the part name "Upload". A null file is simply omitted.
            this.multipartBuilder.b("Upload", new hf.d_2(uploadFile));
        }
    }

    @Override
    protected Response G(s7.d_2 networkResponse) {
        try {
            return Response.success(new JSONObject(new String(networkResponse.b, t7.e_2.f(networkResponse.c))), t7.e_2.e(networkResponse));
        } catch (UnsupportedEncodingException | JSONException e) {
            return Response.error(new ParseError(e));
        }
    }

    protected void deliverResponse(JSONObject jSONObject) {
        this.listener.onResponse(jSONObject);
    }

    @Override
    protected void f(Object obj) {
        deliverResponse((JSONObject) obj);
    }

    @Override
    public byte[] j() {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            // The entity is built here, so k() returns null until j() has run.
            cf.f_2 builtEntity = this.multipartBuilder.d();
            this.entity = builtEntity;
            builtEntity.writeTo(byteArrayOutputStream);
        } catch (IOException e) {
            g_2.c("IOException writing to ByteArrayOutputStream");
        }
        return byteArrayOutputStream.toByteArray();
    }

    @Override
    public String k() {
        cf.f_2 currentEntity = this.entity;
        if (currentEntity != null) {
            return currentEntity.getContentType().getValue();
        }
        return null;
    }

    @Override
    public Map n() {
        // The map is empty when there is no token.
        HashMap hashMap = new HashMap();
        Token currentToken = PassportManager.getCurrentToken();
        if (currentToken != null) {
            hashMap.put("Authorization", currentToken.getAuthorization());
        }
        return hashMap;
    }
}
