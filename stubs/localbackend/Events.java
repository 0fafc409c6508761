/*
 * Stand-in for the app's back end, which can't be had here: the events and badges part of the
 * local server. The AS3 event search (GET ...?action=eventPassthrough&category=event&query&
 * current_page&per_page&sort&start_date&near|lat_lon&radius...) filters and pages the seeded
 * events; event details, the event web page, favorites per user, countEventActions per user and
 * action, user badges save/get.
 */
package localbackend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import static localbackend.LocalBackend.Api.ok;

final class Events {

    // ---- AS3 search ----------------------------------------------------------------------

    /**
     * Reply: {"results":[event...], "total_results", "items_per_page", "current_page", "start_index"};
     * each event {assetId, eventId, eventName, eventDate "yyyy-MM-dd'T'HH:mm:ss", city, state,
     * latitude, longitude, regStatus, eventRegStatus, eventImageURL, registrationUrlAdr,
     * organizationName, metaInterestNames, assetTypeId, isVirtual, distance (miles, when a place was given)}.
     */
    static LocalBackend.Res search(LocalBackend.Api api, LocalBackend.Req r) {
        Store st = api.st;
        String query = r.query.getOrDefault("query", "").trim().toLowerCase(Locale.ROOT);
        double[] origin = null;
        String near = r.query.get("near"), latLon = r.query.get("lat_lon");
        String nearText = null;
        double radius = parse(r.query.get("radius"), 100);
        if (latLon != null && !latLon.isEmpty()) {
            String[] p = latLon.split("\\s*[,;]\\s*");
            if (p.length == 2) origin = new double[]{parse(p[0], 0), parse(p[1], 0)};
        } else if (near != null && !near.isEmpty() && !near.equalsIgnoreCase("USA") && !near.equalsIgnoreCase("everywhere")) {
            JsonObject c = api.cityFor(near);
            if (c != null) origin = new double[]{c.get("latitude").getAsDouble(), c.get("longitude").getAsDouble()};
            else nearText = near.split(",")[0].trim().toLowerCase(Locale.ROOT);
        }
        if (near != null && near.equalsIgnoreCase("USA")) radius = Double.MAX_VALUE;
        String[] window = r.query.getOrDefault("start_date", "").split("\\.\\.", -1);
        String from = window.length > 0 && !window[0].isEmpty() ? window[0].substring(0, Math.min(10, window[0].length())) : null;
        String to = window.length > 1 && !window[1].isEmpty() ? window[1].substring(0, Math.min(10, window[1].length())) : null;
        boolean registerable = "true".equals(r.query.get("registerable_only"));
        boolean needsRegUrl = "asset.registrationUrlAdr".equals(r.query.get("exists"));
        boolean virtualToo = !"false".equals(r.query.get("include_virtual_events"));
        Set<String> onlyIds = new HashSet<>(), notIds = new HashSet<>();
        ids(r.query.get("id"), onlyIds, notIds);
        Set<String> notLegacy = new HashSet<>(), onlyLegacy = new HashSet<>();
        ids(r.query.get("sourceSystem.legacyGuid"), onlyLegacy, notLegacy);
        String org = r.query.get("organization.organizationName");
        String interest = r.query.get("meta_interest_name");
        String[] words = query.isEmpty() ? new String[0] : query.split("\\s+");

        List<Object[]> hits = new ArrayList<>();   // {event, distance, score}
        for (JsonObject e : st.events.values()) {
            String id = Store.s(e, "assetId");
            if (!onlyIds.isEmpty() && !onlyIds.contains(id) || notIds.contains(id)) continue;
            String legacy = Store.s(e, "legacyGuid");
            if (legacy != null && notLegacy.contains(legacy) || !onlyLegacy.isEmpty() && !onlyLegacy.contains(legacy)) continue;
            if (registerable && !"REG_OPEN".equals(Store.s(e, "eventRegStatus"))) continue;
            if (needsRegUrl && Store.s(e, "registrationUrl") == null) continue;
            boolean virtual = e.has("virtual") && e.get("virtual").getAsBoolean();
            if (virtual && !virtualToo) continue;
            if (org != null && !org.equalsIgnoreCase(Store.s(e, "organizationName"))) continue;
            if (interest != null && !interests(e).contains(interest.toLowerCase(Locale.ROOT))) continue;
            String day = Store.s(e, "eventDate").substring(0, 10);
            if (from != null && day.compareTo(from) < 0 || to != null && day.compareTo(to) > 0) continue;
            Double dist = null;
            if (origin != null) {
                dist = miles(origin[0], origin[1], e.get("latitude").getAsDouble(), e.get("longitude").getAsDouble());
                if (!virtual && dist > radius) continue;
            } else if (nearText != null && !(Store.s(e, "city") + " " + Store.s(e, "state")).toLowerCase(Locale.ROOT).contains(nearText)) continue;
            int score = 0;
            String name = Store.s(e, "eventName").toLowerCase(Locale.ROOT);
            String hay = (name + " " + Store.s(e, "description") + " " + Store.s(e, "organizationName") + " " + Store.s(e, "city") + " "
                    + String.join(" ", interests(e))).toLowerCase(Locale.ROOT);
            int matched = 0;
            for (String w : words) {
                if (hay.contains(w)) matched++;
                score += name.contains(w) ? 3 : hay.contains(w) ? 1 : 0;
            }
            if (words.length > 0 && matched == 0) continue;
            hits.add(new Object[]{e, dist, score, matched == words.length});
        }
        // every word must match where some event has them all; otherwise any word will do
        if (hits.stream().anyMatch(h -> (Boolean) h[3])) hits.removeIf(h -> !(Boolean) h[3]);
        String sort = r.query.getOrDefault("sort", "distance");
        hits.sort((a, b) -> {
            String da = Store.s((JsonObject) a[0], "eventDate"), db = Store.s((JsonObject) b[0], "eventDate");
            if (sort.equals("relevance")) {
                int c = Integer.compare((Integer) b[2], (Integer) a[2]);
                if (c != 0) return c;
            } else if (sort.equals("distance") && a[1] != null && b[1] != null) {
                int c = Double.compare((Double) a[1], (Double) b[1]);
                if (c != 0) return c;
            }
            return da.compareTo(db);
        });
        int perPage = (int) Math.max(1, parse(r.query.get("per_page"), 30));
        int page = (int) Math.max(1, parse(r.query.get("current_page"), 1));
        int start = (page - 1) * perPage;
        JsonArray results = new JsonArray();
        for (int i = start; i < Math.min(hits.size(), start + perPage); i++) {
            JsonObject o = event((JsonObject) hits.get(i)[0]);
            o.addProperty("registrationUrlAdr", Store.s((JsonObject) hits.get(i)[0], "registrationUrl"));
            o.addProperty("eventImageURL", Store.s((JsonObject) hits.get(i)[0], "eventImageURL"));
            o.addProperty("organizationName", Store.s((JsonObject) hits.get(i)[0], "organizationName"));
            o.addProperty("isVirtual", ((JsonObject) hits.get(i)[0]).has("virtual") && ((JsonObject) hits.get(i)[0]).get("virtual").getAsBoolean());
            if (hits.get(i)[1] != null) o.addProperty("distance", Math.round((Double) hits.get(i)[1] * 10) / 10.0);
            results.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("results", results);
        o.addProperty("total_results", hits.size());
        o.addProperty("items_per_page", perPage);
        o.addProperty("current_page", page);
        o.addProperty("start_index", start);
        return LocalBackend.Api.json(200, o);
    }

    /** "a", "a,b" or "NOT a AND NOT b" into wanted and unwanted ids. */
    static void ids(String v, Set<String> only, Set<String> not) {
        if (v == null || v.trim().isEmpty()) return;
        for (String part : v.split("\\s+AND\\s+|\\s*,\\s*|\\s+OR\\s+")) {
            part = part.trim();
            if (part.startsWith("NOT ")) not.add(part.substring(4).trim());
            else if (!part.isEmpty()) only.add(part);
        }
    }

    static Set<String> interests(JsonObject e) {
        Set<String> out = new LinkedHashSet<>();
        for (JsonElement i : Store.arr(e, "metaInterestNames")) out.add(i.getAsString().toLowerCase(Locale.ROOT));
        return out;
    }

    static double parse(String s, double dflt) {
        try {
            return s == null || s.isEmpty() ? dflt : Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    static double miles(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 3958.8 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** The event as the REST Event POJO has it (favorites) and the base of a search hit. */
    static JsonObject event(JsonObject e) {
        JsonObject o = new JsonObject();
        o.addProperty("assetId", Store.s(e, "assetId"));
        o.addProperty("assetTypeId", Store.s(e, "assetTypeId"));
        o.addProperty("eventId", Store.s(e, "eventId"));
        o.addProperty("eventName", Store.s(e, "eventName"));
        o.addProperty("eventDate", Store.s(e, "eventDate"));
        o.addProperty("city", Store.s(e, "city"));
        o.addProperty("state", Store.s(e, "state"));
        o.addProperty("latitude", Store.s(e, "latitude"));
        o.addProperty("longitude", Store.s(e, "longitude"));
        o.add("metaInterestNames", Store.arr(e, "metaInterestNames"));
        o.addProperty("regStatus", Store.s(e, "eventRegStatus"));
        o.addProperty("eventRegStatus", Store.s(e, "eventRegStatus"));
        return o;
    }

    // ---- REST: details, favorites, counts, badges ----------------------------------------

    static LocalBackend.Res route(LocalBackend.Api api, LocalBackend.Req r, String name) {
        Store st = api.st;
        switch (name) {
            case "getEventDetails": {
                String id = r.str("assetId", "eventId");
                JsonObject e = id == null ? null : st.events.get(id);
                if (e == null) throw new LocalBackend.HttpError(404, "no event " + id);
                JsonObject o = new JsonObject();
                o.add("event", details(e, r.base));
                o.addProperty("isFavorite", r.me != null && st.favorites.getOrDefault(r.me, Set.of()).contains(id));
                return ok(o);
            }
            case "getFavoriteEvents": {
                long me = api.me(r);
                // GetFavoriteEventsRequest(offset, count) is filled from CatalogService.fetchCatalogPage(pageIndex, pageSize):
                // the offset is a page number from 1 (0 taken as 1), the count the page size
                int count = (int) Math.max(1, parse(r.str("count", "pageSize", "limit"), 10));
                int offset = ((int) Math.max(1, parse(r.str("offset", "pageIndex", "page"), 1)) - 1) * count;
                List<String> ids = new ArrayList<>(st.favorites.getOrDefault(me, Set.of()));
                JsonArray list = new JsonArray();
                for (int i = offset; i < Math.min(ids.size(), offset + count); i++) {
                    JsonObject e = st.events.get(ids.get(i));
                    if (e != null) list.add(event(e));
                }
                JsonObject inner = new JsonObject();
                inner.add("events", list);
                JsonObject o = new JsonObject();
                o.add("events", inner);
                return ok(o);
            }
            case "saveFavoriteEvents":
            case "deleteFavoriteEvents": {
                long me = api.me(r);
                Set<String> fav = st.favorites.computeIfAbsent(me, k -> new LinkedHashSet<>());
                JsonArray a = r.array("eventIds", "assetIds", "ids", "events");
                if (a.size() == 0 && r.str("assetId") != null) a.add(r.str("assetId"));
                for (JsonElement e : a) {
                    String id = e.isJsonPrimitive() ? e.getAsString() : Store.s(e.getAsJsonObject(), "assetId");
                    if (id == null) continue;
                    if (name.startsWith("save")) {
                        if (!st.events.containsKey(id)) throw new LocalBackend.HttpError(404, "no event " + id);
                        fav.add(id);
                    } else fav.remove(id);
                }
                return ok();
            }
            case "countEventActions": {
                long me = api.me(r);
                String action = r.str("action", "actionType", "eventAction", "type", "eventType", "countType");
                if (action == null) {
                    // CountEventRequest's field names are the app's own: take a view/share/register word from its values or keys
                    for (java.util.Map.Entry<String, JsonElement> en : r.json().entrySet()) {
                        String v = (en.getKey() + " " + (en.getValue().isJsonPrimitive() ? en.getValue().getAsString() : "")).toLowerCase(Locale.ROOT);
                        for (String w : new String[]{"view", "share", "register"}) if (action == null && v.contains(w)) action = w;
                    }
                }
                if (action == null) throw new LocalBackend.HttpError(400, "action missing");
                String key = me + "/" + action.toLowerCase(Locale.ROOT);
                int n = st.eventActions.merge(key, 1, Integer::sum);
                JsonObject o = new JsonObject();
                o.addProperty("total", n);
                o.addProperty("count", n);
                o.addProperty("totalCount", n);
                return ok(o);
            }
            case "saveUserBadges": {
                long me = api.me(r);
                JsonArray mine = st.badges.computeIfAbsent(me, k -> new JsonArray());
                for (JsonElement e : r.array("badges", "userBadges")) {
                    if (!e.isJsonObject()) continue;
                    JsonObject b = e.getAsJsonObject();
                    String k = badgeKey(b);
                    for (int i = mine.size() - 1; i >= 0; i--) if (badgeKey(mine.get(i).getAsJsonObject()).equals(k)) mine.remove(i);
                    mine.add(b);
                }
                return ok();
            }
            case "getUserBadges": {
                Long who = r.lng("mobilePersonId", "userId");
                long id = who == null || who == 0 ? api.me(r) : who;
                Social.user(st, id);
                JsonObject o = new JsonObject();
                o.add("badges", st.badges.getOrDefault(id, new JsonArray()));
                return ok(o);
            }
            default:
                return null;
        }
    }

    static String abs(String url) {
        return url != null && url.startsWith("/") && LocalBackend.BASE.get() != null ? LocalBackend.BASE.get() + url : url;
    }

    static String badgeKey(JsonObject b) {
        return Store.s(b, "id") + "/" + Store.s(b, "year") + "/" + Store.s(b, "weekOfYear");
    }

    static JsonObject details(JsonObject e, String base) {
        JsonObject o = new JsonObject();
        o.addProperty("assetId", Store.s(e, "assetId"));
        o.addProperty("eventName", Store.s(e, "eventName"));
        o.addProperty("eventDate", Store.s(e, "eventDate"));
        o.addProperty("eventRegStatus", Store.s(e, "eventRegStatus"));
        o.addProperty("latitude", Store.s(e, "latitude"));
        o.addProperty("longitude", Store.s(e, "longitude"));
        o.addProperty("eventURL", base + "/event/" + Store.s(e, "assetId"));
        o.addProperty("contactPhone", Store.s(e, "contactPhone"));
        o.addProperty("contactEmail", Store.s(e, "contactEmail"));
        o.addProperty("eventLocationName", Store.s(e, "locationName"));
        o.addProperty("eventAddress", Store.s(e, "address"));
        o.addProperty("eventCity", Store.s(e, "city"));
        o.addProperty("eventState", Store.s(e, "state"));
        o.addProperty("eventImageURL", Store.s(e, "eventImageURL"));
        o.addProperty("eventNextPriceChange", Store.s(e, "nextPriceChange"));
        o.addProperty("eventInfo", Store.s(e, "info"));
        o.addProperty("eventCloseDate", Store.s(e, "eventCloseDate"));
        o.addProperty("eventRegistrationURL", Store.s(e, "registrationUrl"));
        o.addProperty("eventDescription", Store.s(e, "description"));
        o.addProperty("eventDetails", Store.s(e, "details"));
        o.add("eventSubEvents", Store.arr(e, "subEvents"));
        o.add("metaInterestNames", Store.arr(e, "metaInterestNames"));
        o.add("assetImages", Store.arr(e, "assetImages"));
        o.addProperty("organizationName", Store.s(e, "organizationName"));
        o.addProperty("homePageUrlAdr", Store.s(e, "homePageUrlAdr"));
        return o;
    }

    /** The event's web page (the share link's backup URL): event/<assetId>. */
    static LocalBackend.Res page(LocalBackend.Api api, String assetId) {
        JsonObject e = api.st.events.get(assetId);
        if (e == null) return LocalBackend.Api.html(404, "<!DOCTYPE html><html><body><h1>No such event</h1></body></html>");
        String n = LocalBackend.Api.esc(Store.s(e, "eventName"));
        return LocalBackend.Api.html(200, "<!DOCTYPE html><html><head><title>" + n + "</title><meta property=\"og:title\" content=\"" + n + "\">"
                + "<meta property=\"og:image\" content=\"" + LocalBackend.Api.esc(abs(Store.s(e, "eventImageURL"))) + "\"></head><body><h1>" + n + "</h1><p>"
                + LocalBackend.Api.esc(Store.s(e, "eventDate").substring(0, 10)) + " &middot; " + LocalBackend.Api.esc(Store.s(e, "city") + ", " + Store.s(e, "state"))
                + "</p><p>" + LocalBackend.Api.esc(Store.s(e, "description")) + "</p>"
                + (Store.s(e, "registrationUrl") == null ? "" : "<p><a href=\"" + LocalBackend.Api.esc(Store.s(e, "registrationUrl")) + "\">Register</a></p>")
                + "</body></html>");
    }
}
