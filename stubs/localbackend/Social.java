/*
 * Stand-in for the app's back end, which can't be had here: the community part of the local
 * server. Users and connections (summaries, search, follow/unfollow/block/approve, find by
 * contacts' e-mails and Facebook ids, the logged-in user, profile sharing, avatar) and posts
 * (createPost, feeds by visibility and author paged by boundary post and date, details,
 * comments, high fives, delete, recent activity).
 */
package localbackend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static localbackend.LocalBackend.Api.ids;
import static localbackend.LocalBackend.Api.newId;
import static localbackend.LocalBackend.Api.ok;

final class Social {

    static LocalBackend.Res route(LocalBackend.Api api, LocalBackend.Req r, String name) {
        Store st = api.st;
        switch (name) {
            case "getLoggedInUser": {
                long me = api.me(r);
                JsonObject user = mobileUser(st, me, me);
                // read as MobileUserResults {mobileUser} and as MobileResp<MobileUser> (the user itself)
                JsonObject o = user.deepCopy();
                o.add("mobileUser", user);
                return ok(o);
            }
            case "setProfilePublic": {
                Store.User u = st.users.get(api.me(r));
                String s = r.str("sharing", "public", "isPublic");
                if (s == null) throw new LocalBackend.HttpError(400, "sharing missing");
                u.isPublic = Boolean.parseBoolean(s);
                if (u.isPublic) for (Map<Long, Boolean> m : st.follows.values()) if (m.containsKey(u.id)) m.put(u.id, true);
                return ok();
            }
            case "uploadUserAvatar": {
                Store.User u = st.users.get(api.me(r));
                byte[] img = r.files.isEmpty() ? null : r.files.values().iterator().next();
                if (img == null || img.length == 0) throw new LocalBackend.HttpError(400, "avatar missing");
                String id = newId();
                st.images.put(id, img);
                u.pictureUrl = "/images/" + id;
                return ok();
            }
            case "getUserSummary": {
                long me = api.me(r);
                Long id = r.lng("userId");
                long uid = id == null || id == 0 ? me : id;
                Store.User u = user(st, uid);
                JsonObject s = new JsonObject();
                int posts = 0;
                for (Store.Post p : st.posts.values()) if (p.authorId == uid && st.canSee(me, p)) posts++;
                s.addProperty("totalPosts", posts);
                s.addProperty("totalFollowers", st.followers(uid));
                s.addProperty("totalFollowing", st.following(uid));
                s.addProperty("displayName", u.displayName);
                s.addProperty("pictureUrl", u.pictureUrl);
                s.addProperty("userSharing", st.followState(uid, me));
                s.addProperty("friendSharing", st.followState(me, uid));
                s.addProperty("public", u.isPublic);
                s.addProperty("userType", u.userType);
                JsonObject o = new JsonObject();
                o.add("userSummaryResult", s);
                return ok(o);
            }
            case "getRecentActivity":
                return ok(recentActivity(st, api.me(r)));
            case "findUsersForConnections": {
                long me = api.me(r);
                Set<Long> order = new LinkedHashSet<>();
                for (Store.User u : st.users.values()) if (st.followState(u.id, me) == 2) order.add(u.id);   // requests to me
                for (Store.User u : st.users.values()) if (st.followState(u.id, me) == 1) order.add(u.id);   // my followers
                for (Store.User u : st.users.values()) if (st.followState(me, u.id) != 0) order.add(u.id);   // whom I follow
                for (Store.User u : st.users.values()) order.add(u.id);                                     // suggestions
                order.remove(me);
                return ok(wrapUsers(st, me, order, "findUsersForConnections"));
            }
            case "userSearch": {
                long me = api.me(r);
                String q = r.str("query", "q", "search");
                List<Long> found = new ArrayList<>();
                String needle = q == null ? "" : q.trim().toLowerCase(Locale.ROOT);
                if (!needle.isEmpty())
                    for (Store.User u : st.users.values()) {
                        String hay = (u.displayName + " " + u.firstName + " " + u.lastName + " " + u.userName).toLowerCase(Locale.ROOT);
                        if (u.id != me && hay.contains(needle)) found.add(u.id);
                    }
                JsonObject o = wrapUsers(st, me, found, "userSearch");
                o.add("mobileUsers", o.getAsJsonObject("userSearch").get("mobileUsers"));
                o.addProperty("numResults", o.getAsJsonObject("userSearch").get("numResults").getAsInt());
                return ok(o);
            }
            case "findUsersByFacebook": {
                long me = api.me(r);
                String token = r.str("accessToken");
                List<String> fbIds = token == null ? List.of() : st.facebookFriends.getOrDefault(token, List.of(token.split("\\s*,\\s*")));
                List<Long> found = new ArrayList<>();
                for (Store.User u : st.users.values()) if (u.id != me && u.facebookId != null && fbIds.contains(u.facebookId)) found.add(u.id);
                return ok(wrapUsers(st, me, found, "findUsersByFacebookInfo"));
            }
            case "findUsersByContacts": {
                long me = api.me(r);
                JsonArray contacts = new JsonArray();
                for (JsonElement e : r.array("contacts")) {
                    if (!e.isJsonObject()) continue;
                    JsonObject c = e.getAsJsonObject();
                    List<Long> found = new ArrayList<>();
                    for (JsonElement mail : Store.arr(c, "emails")) {
                        String m = mail.isJsonPrimitive() ? mail.getAsString() : Store.s(mail.getAsJsonObject(), "email");
                        for (Store.User u : st.users.values())
                            if (u.id != me && u.email != null && u.email.equalsIgnoreCase(m) && !found.contains(u.id) && !st.blocked(me, u.id)) found.add(u.id);
                    }
                    if (found.isEmpty()) continue;
                    JsonObject cu = new JsonObject();
                    cu.add("recordId", c.get("recordId"));
                    JsonArray users = new JsonArray();
                    for (long id : found) users.add(mobileUser(st, me, id));
                    cu.add("mobileUsers", users);
                    contacts.add(cu);
                }
                JsonObject info = new JsonObject();
                info.add("contacts", contacts);
                JsonObject o = new JsonObject();
                o.add("findUsersByContactInfo", info);
                return ok(o);
            }
            case "followUsers":
            case "unfollowUsers":
            case "blockUsers":
            case "approveFollowRequests": {
                long me = api.me(r);
                List<Long> list = ids(r.array("mobileUserIdList", "mobileUserIds", "userIds", "ids", "users"));
                if (list.isEmpty()) throw new LocalBackend.HttpError(400, "no user ids");
                for (long id : list) {
                    user(st, id);
                    if (name.equals("followUsers")) st.follow(me, id);
                    else if (name.equals("unfollowUsers")) st.unfollow(me, id);
                    else if (name.equals("blockUsers")) st.block(me, id);
                    else st.approve(me, id);
                }
                return ok();
            }
            case "createPost": {
                long me = api.me(r);
                String type = r.str("post_type", "postType");
                Store.Post p = st.addPost(me, r.str("message"), type == null || type.isEmpty() ? "IMAGEANDLINK" : type, r.str("shareWith"));
                if (!r.files.isEmpty()) {
                    String id = newId();
                    st.images.put(id, r.files.values().iterator().next());
                    p.imageUrl = "/images/" + id;
                }
                return ok();
            }
            case "deletePosts": {
                long me = api.me(r);
                for (long id : ids(r.array("ids"))) {
                    Store.Post p = st.posts.get(id);
                    if (p != null && p.authorId == me) st.posts.remove(id);
                }
                return ok();
            }
            case "getCommunityFeed":
            case "getPostsByAuthor": {
                Long me = r.me;
                Long author = null;
                if (name.equals("getPostsByAuthor")) {
                    author = r.lng("userId");
                    if (author == null || author == 0) author = api.me(r);
                }
                String older = r.str("older");
                int max = r.lng("maxResults") == null || r.lng("maxResults") <= 0 ? 20 : r.lng("maxResults").intValue();
                Long boundaryId = r.lng("boundaryPostId");
                if (boundaryId != null && boundaryId <= 0) boundaryId = null;
                List<Store.Post> page = st.feed(me, r.str("visibility"), author, boundaryId, Store.parseDate(r.str("boundaryDateTime")),
                        older == null ? null : Boolean.valueOf(older), max);
                JsonArray list = new JsonArray();
                for (Store.Post p : page) list.add(post(st, me, p, false));
                JsonObject fr = new JsonObject();
                fr.addProperty("numResults", list.size());
                fr.add("feedResults", list);
                JsonObject o = new JsonObject();
                o.add("feedResults", fr);
                return ok(o);
            }
            case "getPostDetails": {
                Store.Post p = visiblePost(st, r);
                JsonObject o = new JsonObject();
                o.add("postDetails", post(st, r.me, p, true));
                return ok(o);
            }
            case "postComment": {
                long me = api.me(r);
                Store.Post p = visiblePost(st, r);
                p.comments.add(Store.Comment.from(r, me));
                return ok();
            }
            case "postHighFive": {
                long me = api.me(r);
                Store.Post p = visiblePost(st, r);
                p.highFives.add(me);
                JsonObject o = new JsonObject();
                o.addProperty("totalCheers", p.highFives.size());
                return ok(o);
            }
            default:
                return null;
        }
    }

    static Store.User user(Store st, long id) {
        Store.User u = st.users.get(id);
        if (u == null) throw new LocalBackend.HttpError(404, "no user " + id);
        return u;
    }

    static Store.Post visiblePost(Store st, LocalBackend.Req r) {
        Long id = r.lng("postId");
        Store.Post p = id == null ? null : st.posts.get(id);
        if (p == null || !st.canSee(r.me, p)) throw new LocalBackend.HttpError(404, "no post " + id);
        return p;
    }

    /** MobileUser as seen by viewer: friendSharing = viewer follows them, userSharing = they follow viewer (0 NO, 1 YES, 2 REQUESTED). */
    static JsonObject mobileUser(Store st, long viewer, long id) {
        Store.User u = user(st, id);
        JsonObject o = new JsonObject();
        o.addProperty("userId", u.id);
        o.addProperty("displayName", u.displayName);
        o.addProperty("firstName", u.firstName);
        o.addProperty("lastName", u.lastName);
        o.addProperty("pictureUrl", u.pictureUrl);
        o.addProperty("public", u.isPublic);
        o.addProperty("userSharing", st.followState(u.id, viewer));
        o.addProperty("friendSharing", st.followState(viewer, u.id));
        o.addProperty("userType", u.userType);
        return o;
    }

    static JsonObject wrapUsers(Store st, long me, Iterable<Long> ids, String key) {
        JsonArray users = new JsonArray();
        for (long id : ids) if (!st.blocked(me, id)) users.add(mobileUser(st, me, id));
        JsonObject inner = new JsonObject();
        inner.addProperty("numResults", users.size());
        inner.add("mobileUsers", users);
        JsonObject o = new JsonObject();
        o.add(key, inner);
        return o;
    }

    static JsonObject person(Store st, long id, String idKey) {
        Store.User u = user(st, id);
        JsonObject o = new JsonObject();
        o.addProperty(idKey, u.id);
        o.addProperty("displayName", u.displayName);
        o.addProperty("pictureUrl", u.pictureUrl);
        o.addProperty("userType", u.userType);
        return o;
    }

    static JsonObject post(Store st, Long viewer, Store.Post p, boolean details) {
        JsonObject o = new JsonObject();
        o.addProperty("postId", p.id);
        o.addProperty("message", p.message);
        o.addProperty("postType", p.postType);
        o.addProperty("createdDate", Store.iso(p.createdDate));
        o.addProperty("commentTotal", p.comments.size());
        o.addProperty("highFiveTotal", p.highFives.size());
        o.addProperty("canIHighFive", viewer != null && !p.highFives.contains(viewer));
        o.add("author", person(st, p.authorId, "mobilePersonId"));
        if (p.workout != null) {
            JsonObject w = new JsonObject();
            w.addProperty("workoutId", Math.abs((long) p.workout.guid.hashCode()));
            w.addProperty("workoutName", p.workout.workoutName);
            w.addProperty("distance", p.workout.distance);
            w.addProperty("duration", p.workout.elapsedTime);
            w.addProperty("pace", p.workout.averagePace);
            w.addProperty("message", p.workout.message);
            o.add("workoutSummary", w);
        }
        if (p.imageUrl != null || p.targetUrl != null) {
            JsonObject il = new JsonObject();
            il.addProperty("imageUrl", p.imageUrl);
            il.addProperty("targetUrl", p.targetUrl);
            o.add("imageAndLink", il);
        }
        JsonArray comments = new JsonArray();
        List<Store.Comment> cs = details || p.comments.size() <= 3 ? p.comments : p.comments.subList(p.comments.size() - 3, p.comments.size());
        for (Store.Comment c : cs) {
            JsonObject co = person(st, c.userId, "userId");
            co.addProperty("message", c.message);
            co.addProperty("createdDate", Store.iso(c.createdDate));
            comments.add(co);
        }
        o.add("comments", comments);
        JsonArray h5 = new JsonArray();
        for (long id : p.highFives) h5.add(person(st, id, "userId"));
        o.add("highFives", h5);
        return o;
    }

    /** What others did to my posts and workouts, and who asked to follow me, newest first. */
    static JsonObject recentActivity(Store st, long me) {
        List<Object[]> items = new ArrayList<>();   // {date, JsonObject}
        for (Store.Post p : st.posts.values()) {
            if (p.authorId != me) continue;
            for (Store.Comment c : p.comments)
                if (c.userId != me) items.add(new Object[]{c.createdDate, activity(st, c.userId, "comment", c.message, null, p.id)});
            for (long id : p.highFives) if (id != me) items.add(new Object[]{p.createdDate, activity(st, id, "highFive", null, null, p.id)});
        }
        for (Store.Workout w : st.workouts.values()) {
            if (w.userId != me) continue;
            for (Store.Comment c : w.comments)
                if (c.userId != me) items.add(new Object[]{c.createdDate, activity(st, c.userId, "comment", c.message, w.guid, null)});
            for (long id : w.highFives) if (id != me) items.add(new Object[]{w.completionDate, activity(st, id, "highFive", null, w.guid, null)});
        }
        for (Store.User u : st.users.values())
            if (u.id != me && st.followState(u.id, me) != 0) items.add(new Object[]{new Date(0), activity(st, u.id, "follow", null, null, null)});
        items.sort((a, b) -> ((Date) b[0]).compareTo((Date) a[0]));
        JsonArray events = new JsonArray();
        for (Object[] i : items) events.add((JsonObject) i[1]);
        JsonObject g = new JsonObject();
        g.addProperty("numResults", events.size());
        g.add("events", events);
        JsonObject o = new JsonObject();
        o.add("getRecentActivity", g);
        return o;
    }

    static JsonObject activity(Store st, long userId, String type, String message, String guid, Long postId) {
        Store.User u = user(st, userId);
        JsonObject o = new JsonObject();
        o.addProperty("message", message);
        o.addProperty("pictureUrl", u.pictureUrl);
        o.addProperty("workoutGuid", guid);
        o.addProperty("userId", u.id);
        o.addProperty("facebookUserId", u.facebookId);
        o.addProperty("displayName", u.displayName);
        o.addProperty("type", type);
        o.addProperty("postId", postId);
        return o;
    }

    /** /api?action=getUserProfile and updateUserProfile (UserProfile keys). */
    static LocalBackend.Res profile(LocalBackend.Api api, LocalBackend.Req r, String action) {
        Store.User u = api.st.users.get(api.me(r));
        JsonObject in = r.json().has("userProfile") && r.json().get("userProfile").isJsonObject() ? r.json().getAsJsonObject("userProfile") : r.json();
        if ("updateUserProfile".equals(action)) {
            if (in.has("displayName")) u.displayName = Store.s(in, "displayName");
            if (in.has("firstName")) u.firstName = Store.s(in, "firstName");
            if (in.has("lastName")) u.lastName = Store.s(in, "lastName");
            if (in.has("email")) u.email = Store.s(in, "email");
            if (in.has("avatarUrl")) u.pictureUrl = Store.s(in, "avatarUrl");
            return ok();
        }
        JsonObject p = new JsonObject();
        p.addProperty("avatarUrl", u.pictureUrl);
        p.addProperty("displayName", u.displayName);
        p.addProperty("firstName", u.firstName);
        p.addProperty("lastName", u.lastName);
        p.addProperty("email", u.email);
        JsonObject o = new JsonObject();
        o.add("userProfile", p);
        return ok(o);
    }
}
