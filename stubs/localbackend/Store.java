/*
 * Stand-in for the app's back end, which can't be had here: the in-memory state of the local
 * server (users, connections, sign-in codes and tokens, posts, workouts, events, favorites,
 * badges, counters), loaded from seed.json at start. LocalBackend serves it over HTTP(S).
 */
package localbackend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

final class Store {

    static final class User {
        long id;
        String userName, password, email, firstName, lastName, displayName, pictureUrl, facebookId, userType;
        boolean isPublic = true;
        String enterprisePersonUuid = UUID.randomUUID().toString();
    }

    static final class Comment {
        long userId;
        String message;
        Date createdDate;

        /** The request's message as this user's comment, made now; an empty message is refused. */
        static Comment from(LocalBackend.Req r, long userId) {
            String msg = r.str("message");
            if (msg == null || msg.trim().isEmpty()) throw new LocalBackend.HttpError(400, "message missing");
            Comment c = new Comment();
            c.userId = userId;
            c.message = msg;
            c.createdDate = new Date();
            return c;
        }
    }

    static final class Post {
        long id;
        long authorId;
        String message, postType, shareWith;
        Date createdDate;
        String imageUrl, targetUrl;
        Workout workout;
        final List<Comment> comments = new ArrayList<>();
        final Set<Long> highFives = new LinkedHashSet<>();
    }

    static final class Workout {
        String guid;
        long userId;
        String trainingPlan, workoutName, visibility, message;
        int iteration;
        Date completionDate;
        long elapsedTime;
        double distance, averagePace;
        Double walkDistance, jogDistance, averageWalkPace, averageJogPace;
        Integer feeling, calories;
        byte[] file;
        final List<Comment> comments = new ArrayList<>();
        final Set<Long> highFives = new LinkedHashSet<>();
    }

    static final class Token {
        String accessToken, refreshToken;
        long userId;
        long expiresAt, refreshExpiresAt;
    }

    /** follower -> (followee -> approved) */
    final Map<Long, Map<Long, Boolean>> follows = new HashMap<>();
    /** blocker -> blocked */
    final Map<Long, Set<Long>> blocks = new HashMap<>();
    final Map<Long, User> users = new LinkedHashMap<>();
    final Map<String, Long> codes = new HashMap<>();
    final Map<String, Token> accessTokens = new HashMap<>();
    final Map<String, Token> refreshTokens = new HashMap<>();
    final Map<Long, Post> posts = new LinkedHashMap<>();
    final Map<String, Workout> workouts = new LinkedHashMap<>();
    final Map<String, JsonObject> events = new LinkedHashMap<>();
    final Map<Long, Set<String>> favorites = new HashMap<>();
    final Map<String, Integer> eventActions = new HashMap<>();
    final Map<Long, JsonArray> badges = new HashMap<>();
    final Map<String, byte[]> images = new HashMap<>();
    final Map<String, String> pushRegistrations = new HashMap<>();
    final Map<String, List<String>> facebookFriends = new HashMap<>();
    JsonArray apps = new JsonArray();
    JsonArray reminderMessages = new JsonArray();
    JsonArray cities = new JsonArray();
    long nextPostId = 1000;

    static final TimeZone UTC = TimeZone.getTimeZone("UTC");

    static SimpleDateFormat format(String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(UTC);
        return f;
    }

    static String iso(Date d) {
        return d == null ? null : format("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").format(d);
    }

    /** Parses what the app sends as a date: ISO 8601 forms, "yyyy-MM-dd HH:mm:ss" or epoch millis. */
    static Date parseDate(String s) {
        if (s == null || s.isEmpty()) return null;
        if (s.matches("-?\\d{9,}")) return new Date(Long.parseLong(s));
        for (String p : new String[]{"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX",
                "yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "EEE MMM dd HH:mm:ss 'UTC' yyyy", "yyyy-MM-dd"}) {
            try {
                return format(p).parse(s);
            } catch (ParseException ignored) {
            }
        }
        return null;
    }

    // ---- seed ----------------------------------------------------------------------------

    void load(JsonObject seed) {
        long now = System.currentTimeMillis();
        for (JsonElement e : arr(seed, "users")) {
            JsonObject o = e.getAsJsonObject();
            User u = new User();
            u.id = o.get("userId").getAsLong();
            u.userName = s(o, "userName");
            u.password = s(o, "password");
            u.email = s(o, "email");
            u.firstName = s(o, "firstName");
            u.lastName = s(o, "lastName");
            u.displayName = s(o, "displayName");
            if (u.displayName == null) u.displayName = u.firstName + " " + u.lastName;
            u.pictureUrl = s(o, "pictureUrl");
            u.facebookId = s(o, "facebookId");
            u.userType = o.has("userType") ? s(o, "userType") : "DEFAULT";
            if (o.has("public")) u.isPublic = o.get("public").getAsBoolean();
            users.put(u.id, u);
        }
        for (JsonElement e : arr(seed, "follows")) {
            JsonArray a = e.getAsJsonArray();
            follows.computeIfAbsent(a.get(0).getAsLong(), k -> new HashMap<>()).put(a.get(1).getAsLong(), a.size() < 3 || a.get(2).getAsBoolean());
        }
        for (JsonElement e : arr(seed, "posts")) {
            JsonObject o = e.getAsJsonObject();
            Post p = new Post();
            p.id = nextPostId++;
            p.authorId = o.get("authorId").getAsLong();
            p.message = s(o, "message");
            p.postType = o.has("postType") ? s(o, "postType") : "IMAGEANDLINK";
            p.shareWith = o.has("shareWith") ? s(o, "shareWith") : "PUBLIC";
            p.imageUrl = s(o, "imageUrl");
            p.targetUrl = s(o, "targetUrl");
            p.createdDate = new Date(now - (long) (o.has("hoursAgo") ? o.get("hoursAgo").getAsDouble() * 3600_000L : 0));
            posts.put(p.id, p);
        }
        SimpleDateFormat day = format("yyyy-MM-dd'T'HH:mm:ss");
        for (JsonElement e : arr(seed, "events")) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            // dates are relative to the start so the window filters keep working
            Date d = new Date(now + o.get("inDays").getAsLong() * 86_400_000L);
            o.addProperty("eventDate", day.format(d).substring(0, 11) + (o.has("time") ? s(o, "time") : "08:00") + ":00");
            o.addProperty("eventCloseDate", day.format(new Date(d.getTime() - 2 * 86_400_000L)));
            events.put(s(o, "assetId"), o);
        }
        if (seed.has("facebookFriends")) {
            for (Map.Entry<String, JsonElement> en : seed.getAsJsonObject("facebookFriends").entrySet()) {
                List<String> ids = new ArrayList<>();
                for (JsonElement id : en.getValue().getAsJsonArray()) ids.add(id.getAsString());
                facebookFriends.put(en.getKey(), ids);
            }
        }
        apps = arr(seed, "apps");
        reminderMessages = arr(seed, "reminderMessages");
        cities = arr(seed, "cities");
    }

    static JsonArray arr(JsonObject o, String key) {
        return o != null && o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    static String s(JsonObject o, String key) {
        if (o == null || !o.has(key) || o.get(key).isJsonNull()) return null;
        JsonElement e = o.get(key);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    // ---- users and connections -----------------------------------------------------------

    User userByName(String name) {
        for (User u : users.values())
            if (u.userName != null && u.userName.equalsIgnoreCase(name) || u.email != null && u.email.equalsIgnoreCase(name)) return u;
        return null;
    }

    /** 0 = NO, 1 = YES (approved), 2 = REQUESTED */
    int followState(long from, long to) {
        Map<Long, Boolean> m = follows.get(from);
        if (m == null || !m.containsKey(to)) return 0;
        return m.get(to) ? 1 : 2;
    }

    boolean blocked(long a, long b) {
        return blocks.getOrDefault(a, Set.of()).contains(b) || blocks.getOrDefault(b, Set.of()).contains(a);
    }

    void follow(long me, long other) {
        if (me == other || !users.containsKey(other) || blocked(me, other) || followState(me, other) == 1) return;
        follows.computeIfAbsent(me, k -> new HashMap<>()).put(other, users.get(other).isPublic);
    }

    void unfollow(long me, long other) {
        Map<Long, Boolean> m = follows.get(me);
        if (m != null) m.remove(other);
    }

    void block(long me, long other) {
        if (me == other) return;
        blocks.computeIfAbsent(me, k -> new LinkedHashSet<>()).add(other);
        unfollow(me, other);
        unfollow(other, me);
    }

    void approve(long me, long requester) {
        Map<Long, Boolean> m = follows.get(requester);
        if (m != null && m.containsKey(me)) m.put(me, true);
    }

    int followers(long id) {
        int n = 0;
        for (Map<Long, Boolean> m : follows.values()) if (Boolean.TRUE.equals(m.get(id))) n++;
        return n;
    }

    int following(long id) {
        int n = 0;
        for (Boolean b : follows.getOrDefault(id, Map.of()).values()) if (b) n++;
        return n;
    }

    // ---- posts ---------------------------------------------------------------------------

    static boolean isPrivate(String share) {
        return share != null && (share.equalsIgnoreCase("ONLY_ME") || share.equalsIgnoreCase("PRIVATE") || share.equalsIgnoreCase("NONE")
                || share.equalsIgnoreCase("NOBODY") || share.equalsIgnoreCase("ME"));
    }

    static boolean isFriendsOnly(String share) {
        return share != null && (share.equalsIgnoreCase("FRIENDS") || share.equalsIgnoreCase("FOLLOWERS"));
    }

    boolean canSee(Long viewer, Post p) {
        if (viewer != null && viewer == p.authorId) return true;
        if (viewer != null && blocked(viewer, p.authorId)) return false;
        if (isPrivate(p.shareWith)) return false;
        if (isFriendsOnly(p.shareWith)) return viewer != null && followState(viewer, p.authorId) == 1;
        return true;
    }

    boolean isArticle(Post p) {
        User a = users.get(p.authorId);
        return "IMAGEANDLINK".equals(p.postType) && a != null && "GLOBAL".equals(a.userType);
    }

    /** Newest first, then the page after (older) or before (newer) the boundary post. */
    List<Post> feed(Long viewer, String visibility, Long authorId, Long boundaryId, Date boundaryDate, Boolean older, int max) {
        List<Post> all = new ArrayList<>(posts.values());
        all.sort((a, b) -> a.createdDate.equals(b.createdDate) ? Long.compare(b.id, a.id) : b.createdDate.compareTo(a.createdDate));
        Post boundary = boundaryId == null ? null : posts.get(boundaryId);
        // the boundary post's own date wins over the sent one (the app's date format may drop the hour's half-day)
        Date bDate = boundary != null ? boundary.createdDate : boundaryDate;
        long bId = boundaryId != null ? boundaryId : older != null && !older ? Long.MIN_VALUE : Long.MAX_VALUE;
        List<Post> out = new ArrayList<>();
        for (Post p : all) {
            if (!canSee(viewer, p)) continue;
            if (authorId != null && p.authorId != authorId) continue;
            if (authorId == null && visibility != null) {
                if (visibility.equalsIgnoreCase("ARTICLES") && !isArticle(p)) continue;
                if (visibility.equalsIgnoreCase("PUBLIC") && (isArticle(p) || isPrivate(p.shareWith) || isFriendsOnly(p.shareWith))) continue;
                if (visibility.equalsIgnoreCase("FRIENDS")
                        && (viewer == null || isArticle(p) || p.authorId != viewer && followState(viewer, p.authorId) != 1)) continue;
            }
            if (bDate != null || boundaryId != null) {
                int c = bDate == null ? 0 : p.createdDate.compareTo(bDate);
                if (c == 0) c = Long.compare(p.id, bId);
                boolean isOlder = c < 0;
                if (older == null || older) {
                    if (!isOlder) continue;
                } else if (isOlder || c == 0) continue;
            }
            out.add(p);
        }
        if (older != null && !older && out.size() > max) return out.subList(out.size() - max, out.size());
        return out.size() > max ? out.subList(0, max) : out;
    }

    Post addPost(long author, String message, String type, String shareWith) {
        Post p = new Post();
        p.id = nextPostId++;
        p.authorId = author;
        p.message = message;
        p.postType = type;
        p.shareWith = shareWith;
        p.createdDate = new Date();
        posts.put(p.id, p);
        return p;
    }

    // ---- workouts ------------------------------------------------------------------------

    List<Workout> workoutsOf(long userId) {
        List<Workout> list = new ArrayList<>();
        for (Workout w : workouts.values()) if (w.userId == userId) list.add(w);
        list.sort((a, b) -> {
            int c = a.completionDate == null || b.completionDate == null ? 0 : a.completionDate.compareTo(b.completionDate);
            return c != 0 ? c : Integer.compare(a.iteration, b.iteration);
        });
        return list;
    }

    /** The workout the app means by plan, name and 1-based iteration (its own, else its place among same-named ones). */
    Workout findWorkout(long userId, String plan, String name, int iteration) {
        int n = 0;
        Workout byPlace = null;
        for (Workout w : workoutsOf(userId)) {
            // numbered by name alone, as the app numbers the list it restores
            if (!w.workoutName.equals(name)) continue;
            if (w.iteration == iteration) return w;
            if (++n == iteration) byPlace = w;
        }
        return byPlace;
    }
}
