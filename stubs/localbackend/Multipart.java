/*
 * Stand-in for the app's back end, which can't be had here: reads multipart/form-data bodies
 * (createPost, saveEnduranceWorkout, uploadUserAvatar) for the local server. Text parts go to
 * Req.form (a JSON-encoded string part, as Retrofit's Jackson converter writes it, is unquoted);
 * file parts and binary parts go to Req.files.
 */
package localbackend;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;

final class Multipart {

    static void parse(LocalBackend.Req r, String contentType) {
        String boundary = param(contentType, "boundary");
        if (boundary == null) return;
        byte[] body = r.body;
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0) break;
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int next = indexOf(body, delim, headerEnd + 4);
            if (next < 0) break;
            byte[] content = Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, next - 2));
            String name = null, filename = null, type = null;
            for (String h : headers.split("\r\n")) {
                String lower = h.toLowerCase(Locale.ROOT);
                if (lower.startsWith("content-disposition:")) {
                    name = param(h, "name");
                    filename = param(h, "filename");
                } else if (lower.startsWith("content-type:")) {
                    type = h.substring(h.indexOf(':') + 1).trim().toLowerCase(Locale.ROOT);
                }
            }
            if (name != null) {
                boolean text = filename == null && (type == null || type.startsWith("text/") || type.startsWith("application/json"));
                if (text) {
                    String v = new String(content, StandardCharsets.UTF_8);
                    if (type != null && type.startsWith("application/json") && v.startsWith("\"")) {
                        try {
                            JsonElement e = JsonParser.parseString(v);
                            if (e.isJsonPrimitive()) v = e.getAsString();
                        } catch (RuntimeException ignored) {
                        }
                    }
                    r.form.put(name, v);
                } else {
                    r.files.put(name, content);
                    if (filename != null) r.form.put(name + ".filename", filename);
                }
            }
            pos = next;
        }
    }

    private static String param(String header, String key) {
        for (String p : header.split(";")) {
            p = p.trim();
            if (p.toLowerCase(Locale.ROOT).startsWith(key + "=")) {
                String v = p.substring(key.length() + 1).trim();
                return v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2 ? v.substring(1, v.length() - 1) : v;
            }
        }
        return null;
    }

    static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }
}
