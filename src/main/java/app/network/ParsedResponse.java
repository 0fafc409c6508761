/*
 * Pairs a reply's JSON object with its raw body bytes; BodyRequest leaves the buffer null for JSON
 * replies.
 */
package app.network;

import java.nio.ByteBuffer;

import org.json.JSONObject;

public class ParsedResponse {
    private ByteBuffer buffer;
    private JSONObject json;

    public ParsedResponse(JSONObject json, ByteBuffer buffer) {
        this.json = json;
        this.buffer = buffer;
    }

    public ByteBuffer getBuffer() {
        return this.buffer;
    }

    public JSONObject getJson() {
        return this.json;
    }
}
