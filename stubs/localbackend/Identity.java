/*
 * Stand-in for the app's back end, which can't be had here: a plain identity server for sign-in.
 * The login page is an HTML form (user name + password); a right pair redirects (302) to the
 * redirect_uri (default com.pelvivio.aps.tenk:/callback) with #code=... (response_mode=fragment)
 * or ?code=...; POST /rest/auth/v5/tokens exchanges {clientId, code} or refreshes
 * {clientId, refreshToken} for a Token {accessToken, expires, tokenType, refreshToken,
 * refreshExpires, userName}; DELETE revokes. A refresh keeps the refresh token (valid until it
 * expires or is deleted) and the access tokens already given (valid until they expire), as an
 * identity server does: the app refreshes from several places at once. "Authorization: Bearer
 * <accessToken>" then names the user on every call.
 */
package localbackend;

import com.google.gson.JsonObject;

import java.util.Map;

final class Identity {
    static final String DEFAULT_REDIRECT = "com.pelvivio.aps.tenk:/callback";
    static final int EXPIRES = 3600;
    static final int REFRESH_EXPIRES = 30 * 24 * 3600;

    static LocalBackend.Res login(LocalBackend.Api api, LocalBackend.Req r) {
        String user = r.str("username", "userName", "email");
        String password = r.str("password");
        String redirect = r.str("redirect_uri");
        if (redirect == null || redirect.isEmpty()) redirect = DEFAULT_REDIRECT;
        String mode = r.str("response_mode");
        String state = r.str("state");
        if ("POST".equals(r.method) && user != null) {
            Store.User u = api.st.userByName(user);
            if (u != null && u.password != null && u.password.equals(password)) {
                String code = LocalBackend.Api.newId();
                api.st.codes.put(code, u.id);
                String sep = "query".equals(mode) ? (redirect.contains("?") ? "&" : "?") : "#";
                String loc = redirect + sep + "code=" + code + (state != null ? "&state=" + state : "");
                LocalBackend.Res res = LocalBackend.Api.html(302, "<a href=\"" + LocalBackend.Api.esc(loc) + "\">continue</a>");
                res.headers.put("Location", loc);
                return res;
            }
            return page(r, redirect, mode, state, "Wrong user name or password.");
        }
        return page(r, redirect, mode, state, null);
    }

    private static LocalBackend.Res page(LocalBackend.Req r, String redirect, String mode, String state, String error) {
        StringBuilder h = new StringBuilder("<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>Sign in</title></head><body><h1>Sign in</h1>");
        if (error != null) h.append("<p id=\"error\">").append(LocalBackend.Api.esc(error)).append("</p>");
        h.append("<form id=\"login\" method=\"post\" action=\"").append(LocalBackend.Api.esc(r.path)).append("\">")
                .append("<label>User name <input id=\"username\" name=\"username\" type=\"text\"></label><br>")
                .append("<label>Password <input id=\"password\" name=\"password\" type=\"password\"></label><br>")
                .append(hidden("redirect_uri", redirect)).append(hidden("response_mode", mode)).append(hidden("state", state))
                .append(hidden("client_id", r.str("client_id")))
                .append("<button id=\"submit\" type=\"submit\">Sign in</button></form></body></html>");
        return LocalBackend.Api.html(200, h.toString());
    }

    private static String hidden(String name, String value) {
        return value == null ? "" : "<input type=\"hidden\" name=\"" + name + "\" value=\"" + LocalBackend.Api.esc(value) + "\">";
    }

    static LocalBackend.Res tokens(LocalBackend.Api api, LocalBackend.Req r) {
        Store st = api.st;
        String refresh = r.str("refreshToken", "refresh_token");
        if ("DELETE".equals(r.method)) {
            Store.Token t = refresh == null ? null : st.refreshTokens.remove(refresh);
            if (t != null) st.accessTokens.remove(t.accessToken);
            return LocalBackend.Api.raw(204, null, new byte[0]);
        }
        if (!"POST".equals(r.method)) throw new LocalBackend.HttpError(405, "POST or DELETE");
        long userId;
        Store.Token t = new Store.Token();
        if (refresh != null) {
            Store.Token old = st.refreshTokens.get(refresh);
            if (old == null || old.refreshExpiresAt < System.currentTimeMillis()) throw new LocalBackend.HttpError(401, "refresh token unknown or expired");
            userId = old.userId;
            t.refreshToken = refresh;
            t.refreshExpiresAt = old.refreshExpiresAt;
        } else {
            String code = r.str("code", "authCode", "authorizationCode");
            if (code == null) {
                // the code field's name is the app's own: take the one non-clientId string
                for (Map.Entry<String, com.google.gson.JsonElement> e : r.json().entrySet())
                    if (!e.getKey().equals("clientId") && e.getValue().isJsonPrimitive()) code = e.getValue().getAsString();
            }
            Long id = code == null ? null : st.codes.remove(code);
            if (id == null) throw new LocalBackend.HttpError(400, "code unknown or used");
            userId = id;
            t.refreshToken = LocalBackend.Api.newId();
            t.refreshExpiresAt = System.currentTimeMillis() + REFRESH_EXPIRES * 1000L;
        }
        t.userId = userId;
        t.accessToken = LocalBackend.Api.newId();
        t.expiresAt = System.currentTimeMillis() + EXPIRES * 1000L;
        st.accessTokens.put(t.accessToken, t);
        st.refreshTokens.put(t.refreshToken, t);
        JsonObject o = new JsonObject();
        o.addProperty("accessToken", t.accessToken);
        o.addProperty("expires", EXPIRES);
        o.addProperty("tokenType", "Bearer");
        o.addProperty("refreshToken", t.refreshToken);
        o.addProperty("refreshExpires", (t.refreshExpiresAt - System.currentTimeMillis()) / 1000);
        o.addProperty("userName", st.users.get(userId).userName);
        return LocalBackend.Api.json(200, o);
    }

    /** The primary (identity) profile: PrimaryUser {firstName, lastName, emailAddress, enterprisePersonUuid}. */
    static JsonObject primaryUser(Store.User u) {
        JsonObject o = new JsonObject();
        o.addProperty("firstName", u.firstName);
        o.addProperty("lastName", u.lastName);
        o.addProperty("emailAddress", u.email);
        o.addProperty("enterprisePersonUuid", u.enterprisePersonUuid);
        return o;
    }
}
