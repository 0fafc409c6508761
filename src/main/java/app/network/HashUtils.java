/*
 * Returns the lowercase hex SHA-256 digest of a string's UTF-8 bytes, always 64 characters long,
 * and writes a debug log line naming the current user on each call. Null or empty input returns an
 * empty string. If SHA-256 were unavailable, the input is returned unchanged.
 */
package app.network;

import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import aps.runner.user.UserSession;
import app.logging.Logger;

public abstract class HashUtils {
    public static String sha256(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        try {
            MessageDigest instance = MessageDigest.getInstance("SHA-256");
            Logger.debug("Create encryption key by SHA256", UserSession.getDisplayName());
            byte[] digest = instance.digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 255 maps the signed byte onto 0 to 255. For example, -1 gives "ff"
                // and 10 gives "a", which the next step pads to "0a".
                String hexString = Integer.toHexString(b & 255);
                if (hexString.length() == 1) {
                    sb.append('0');
                }
                sb.append(hexString);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return str;
        }
    }
}
