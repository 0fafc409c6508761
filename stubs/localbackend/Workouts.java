/*
 * Stand-in for the app's back end, which can't be had here: the workout part of the local
 * server. saveEnduranceWorkout (multipart, the run file in part "Upload") stores the workout and
 * its file, getEnduranceWorkoutsForUsers lists them, getBinaryRouteData returns the file, the
 * deletes delete; workout comments, high fives and their totals by guid.
 */
package localbackend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import static localbackend.LocalBackend.Api.ok;

final class Workouts {

    static LocalBackend.Res route(LocalBackend.Api api, LocalBackend.Req r, String name) {
        Store st = api.st;
        switch (name) {
            case "saveEnduranceWorkout":
                return save(api, r);
            case "getEnduranceWorkoutsForUsers": {
                long me = api.me(r);
                List<Long> users = new ArrayList<>();
                users.add(me);
                for (long id : LocalBackend.Api.ids(r.array("friends", "userIds")))
                    if (!users.contains(id) && st.users.containsKey(id) && st.followState(me, id) == 1) users.add(id);
                JsonArray list = new JsonArray();
                for (long id : users) {
                    JsonObject u = new JsonObject();
                    u.addProperty("userId", String.valueOf(id));
                    JsonArray ws = new JsonArray();
                    for (Store.Workout w : st.workoutsOf(id)) ws.add(json(w));
                    u.add("enduranceWorkouts", ws);
                    list.add(u);
                }
                JsonObject inner = new JsonObject();
                inner.add("enduranceWorkoutsForUsers", list);
                JsonObject o = new JsonObject();
                o.add("enduranceWorkoutsForUsers", inner);
                return ok(o);
            }
            case "getBinaryRouteData": {
                long me = api.me(r);
                Store.Workout w = st.findWorkout(me, r.str("trainingPlan"), r.str("workoutName"), iteration(r));
                if (w == null || w.file == null || w.file.length == 0) {
                    JsonObject o = LocalBackend.Api.envelope(false, "no route data for this workout", new JsonObject());
                    return LocalBackend.Api.json(200, o);
                }
                return LocalBackend.Api.raw(200, "application/octet-stream", w.file);
            }
            case "deleteEnduranceWorkout": {
                long me = api.me(r);
                Store.Workout w = st.findWorkout(me, r.str("trainingPlan"), r.str("workoutName"), iteration(r));
                if (w != null) remove(st, w);
                return ok();
            }
            case "deleteEnduranceWorkoutsForName": {
                long me = api.me(r);
                String plan = r.str("trainingPlan"), wname = r.str("workoutName");
                for (Store.Workout w : st.workoutsOf(me))
                    if (w.workoutName.equals(wname) && (plan == null || plan.equals(w.trainingPlan))) remove(st, w);
                return ok();
            }
            case "deleteEnduranceWorkoutsByGuid": {
                long me = api.me(r);
                for (String guid : guids(r.array("guids"))) {
                    Store.Workout w = st.workouts.get(guid);
                    if (w != null && w.userId == me) remove(st, w);
                }
                return ok();
            }
            case "deleteAllEnduranceWorkouts": {
                long me = api.me(r);
                int n = 0;
                for (Store.Workout w : st.workoutsOf(me)) {
                    remove(st, w);
                    n++;
                }
                JsonObject d = new JsonObject();
                d.addProperty("numDeleted", n);
                JsonObject o = new JsonObject();
                o.add("deleteAllEnduranceWorkouts", d);
                return ok(o);
            }
            case "saveWorkoutUpdate":
                api.me(r);
                return ok();
            case "getWorkoutComments": {
                Store.Workout w = workout(st, r);
                JsonArray cs = new JsonArray();
                for (Store.Comment c : w.comments) {
                    JsonObject o = person(st, c.userId);
                    o.addProperty("message", c.message);
                    cs.add(o);
                }
                JsonObject g = new JsonObject();
                g.add("comments", cs);
                JsonObject o = new JsonObject();
                o.add("getWorkoutComments", g);
                return ok(o);
            }
            case "getWorkoutHighFives": {
                Store.Workout w = workout(st, r);
                JsonArray hs = new JsonArray();
                for (long id : w.highFives) hs.add(person(st, id));
                JsonObject g = new JsonObject();
                g.add("highFives", hs);
                JsonObject o = new JsonObject();
                o.add("getWorkoutHighFives", g);
                return ok(o);
            }
            case "postWorkoutComment": {
                long me = api.me(r);
                Store.Workout w = workout(st, r);
                w.comments.add(Store.Comment.from(r, me));
                return ok();
            }
            case "postWorkoutHighFive": {
                long me = api.me(r);
                workout(st, r).highFives.add(me);
                return ok();
            }
            case "getCommentHighFiveTotals": {
                api.me(r);
                JsonArray totals = new JsonArray();
                for (String guid : guids(r.array("guids", "guidList", "workoutGuids"))) {
                    Store.Workout w = st.workouts.get(guid);
                    JsonObject t = new JsonObject();
                    t.addProperty("workoutGuid", guid);
                    t.addProperty("highFiveTotal", w == null ? 0 : w.highFives.size());
                    t.addProperty("commentTotal", w == null ? 0 : w.comments.size());
                    totals.add(t);
                }
                JsonObject g = new JsonObject();
                g.addProperty("numResults", totals.size());
                g.add("totals", totals);
                JsonObject o = new JsonObject();
                o.add("getCommentHighFiveTotals", g);
                return ok(o);
            }
            case "getRecentFriendWorkouts": {
                long me = api.me(r);
                int max = r.lng("maxResults") == null ? 20 : r.lng("maxResults").intValue();
                List<Store.Workout> ws = new ArrayList<>();
                for (Store.Workout w : st.workouts.values())
                    if (w.userId != me && st.followState(me, w.userId) == 1 && !Store.isPrivate(w.visibility)) ws.add(w);
                ws.sort((a, b) -> b.completionDate.compareTo(a.completionDate));
                JsonArray list = new JsonArray();
                for (Store.Workout w : ws.subList(0, Math.min(max, ws.size()))) {
                    JsonObject o = json(w);
                    o.addProperty("userId", String.valueOf(w.userId));
                    o.addProperty("displayName", st.users.get(w.userId).displayName);
                    o.addProperty("pictureUrl", st.users.get(w.userId).pictureUrl);
                    list.add(o);
                }
                JsonObject g = new JsonObject();
                g.addProperty("numResults", list.size());
                g.add("workouts", list);
                JsonObject o = new JsonObject();
                o.add("getRecentFriendWorkouts", g);
                return ok(o);
            }
            default:
                return null;
        }
    }

    static LocalBackend.Res save(LocalBackend.Api api, LocalBackend.Req r) {
        Store st = api.st;
        long me = api.me(r);
        String plan = r.str("trainingPlan"), name = r.str("workoutName");
        if (plan == null || name == null) throw new LocalBackend.HttpError(400, "trainingPlan and workoutName are needed");
        int iteration = iteration(r);
        Store.Workout w = null;
        for (Store.Workout x : st.workoutsOf(me))
            if (x.trainingPlan.equals(plan) && x.workoutName.equals(name) && x.iteration == iteration) w = x;
        if (w == null) {
            w = new Store.Workout();
            w.guid = UUID.randomUUID().toString();
            w.userId = me;
            st.workouts.put(w.guid, w);
        }
        w.trainingPlan = plan;
        w.workoutName = name;
        w.iteration = iteration;
        Date d = Store.parseDate(r.str("completionDate"));
        w.completionDate = d != null ? d : new Date();
        w.elapsedTime = num(r, "elapsedTime") == null ? 0 : num(r, "elapsedTime").longValue();
        w.distance = num(r, "distance") == null ? 0 : num(r, "distance");
        w.averagePace = num(r, "averagePace") == null ? 0 : num(r, "averagePace");
        w.walkDistance = num(r, "walkDistance");
        w.jogDistance = num(r, "jogDistance");
        w.averageWalkPace = num(r, "averageWalkPace");
        w.averageJogPace = num(r, "averageJogPace");
        w.feeling = num(r, "feeling") == null ? null : num(r, "feeling").intValue();
        w.calories = num(r, "calories") == null ? null : num(r, "calories").intValue();
        w.message = r.str("message");
        w.visibility = r.str("visibility");
        byte[] file = r.files.get("Upload");
        if (file == null && !r.files.isEmpty()) file = r.files.values().iterator().next();
        if (file != null) w.file = file;
        // a shared workout shows in the feed as an endurance-workout post
        if (w.visibility != null && !w.visibility.isEmpty() && !Store.isPrivate(w.visibility)) {
            Store.Post p = null;
            for (Store.Post x : st.posts.values()) if (x.workout == w) p = x;
            if (p == null) {
                p = st.addPost(me, w.message, "ENDURANCEWORKOUT", w.visibility);
                p.workout = w;
            }
            p.message = w.message;
            p.shareWith = w.visibility;
        }
        JsonObject saved = new JsonObject();
        saved.addProperty("workoutGuid", w.guid);
        JsonObject o = new JsonObject();
        o.add("saveEnduranceWorkout", saved);
        return ok(o);
    }

    static Double num(LocalBackend.Req r, String key) {
        String v = r.str(key);
        if (v == null || v.isEmpty() || v.equals("null")) return null;
        try {
            return Double.valueOf(v);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static int iteration(LocalBackend.Req r) {
        Long i = r.lng("iteration");
        return i == null || i < 1 ? 1 : i.intValue();
    }

    static void remove(Store st, Store.Workout w) {
        st.workouts.remove(w.guid);
        for (Iterator<Store.Post> it = st.posts.values().iterator(); it.hasNext(); ) if (it.next().workout == w) it.remove();
    }

    static Store.Workout workout(Store st, LocalBackend.Req r) {
        String guid = r.str("guid", "workoutGuid");
        Store.Workout w = guid == null ? null : st.workouts.get(guid);
        if (w == null) throw new LocalBackend.HttpError(404, "no workout " + guid);
        return w;
    }

    static List<String> guids(JsonArray a) {
        List<String> out = new ArrayList<>();
        for (JsonElement e : a) {
            if (e.isJsonPrimitive()) out.add(e.getAsString());
            else if (e.isJsonObject() && e.getAsJsonObject().has("guid")) out.add(e.getAsJsonObject().get("guid").getAsString());
        }
        return out;
    }

    static JsonObject person(Store st, long id) {
        Store.User u = Social.user(st, id);
        JsonObject o = new JsonObject();
        o.addProperty("userId", String.valueOf(u.id));
        o.addProperty("facebookUserId", u.facebookId);
        o.addProperty("displayName", u.displayName);
        o.addProperty("pictureUrl", u.pictureUrl);
        return o;
    }

    /** One workout as the restore parses it (CloudWorkout keys, completionDate as "EEE MMM dd HH:mm:ss 'UTC' yyyy"). */
    static JsonObject json(Store.Workout w) {
        JsonObject o = new JsonObject();
        o.addProperty("guid", w.guid);
        o.addProperty("trainingPlan", w.trainingPlan);
        o.addProperty("workoutName", w.workoutName);
        o.addProperty("iteration", w.iteration);
        o.addProperty("completionDate", Store.format("EEE MMM dd HH:mm:ss 'UTC' yyyy").format(w.completionDate));
        o.addProperty("elapsedTime", w.elapsedTime);
        o.addProperty("distance", w.distance);
        o.addProperty("averagePace", w.averagePace);
        o.addProperty("walkDistance", w.walkDistance);
        o.addProperty("jogDistance", w.jogDistance);
        o.addProperty("averageWalkPace", w.averageWalkPace);
        o.addProperty("averageJogPace", w.averageJogPace);
        o.addProperty("feeling", w.feeling);
        o.addProperty("message", w.message);
        o.addProperty("calories", w.calories);
        o.addProperty("visibility", w.visibility);
        o.addProperty("hasGpsData", w.file != null && w.file.length > 0);
        return o;
    }
}
