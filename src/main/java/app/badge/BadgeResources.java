/*
 * Builds a fixed list of 25 badge entries once, in a static initializer, and serves it through the
 * IBadgeProvider lookups. Several entries come from loops over threshold tables, each deriving the
 * id, icon name, title and messages from the same value. Lookups scan the list linearly.
 */
package app.badge;

import android.content.Context;

import com.pelvivio.runner.dataset.badge.res.BadgeResource;
import com.pelvivio.runner.dataset.badge.res.IBadgeProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * The badge catalogue: every badge the badge classes award, with its group, order, icon drawable
 * and texts.
 */
public class BadgeResources implements IBadgeProvider {
    /**
     * Filled once when the class loads and shared by all instances; getBadgeResources hands out
     * this same list, not a copy.
     */
    private static final List<BadgeResource> CATALOGUE = new ArrayList<>();

    static {
        String[][] distance = {{"3", "3"}, {"5.5", "5_5"}, {"10", "10"}, {"13.1", "13_1"}, {"26", "26"}};
        for (int i = 0; i < distance.length; i++) {
            // Example: index 1 gives id badge-distance-5.5-miles, icon badge_distance_5_5_miles,
            // name 5.5 Miles and order 2; the second column replaces the dot because Android
            // resource names cannot contain one.
            add("badge-distance-" + distance[i][0] + "-miles", "badge-distance", "Distance", i + 1,
                    "badge_distance_" + distance[i][1] + "_miles", distance[i][0] + " Miles",
                    "run " + distance[i][0] + " miles in all");
        }
        int[] calories = {500, 1000, 2000, 3000, 4000, 5000, 6000, 7000, 8000};
        for (int i = 0; i < calories.length; i++) {
            add("badge-effort-" + calories[i] + "-kcal", "badge-effort", "Effort", i + 1,
                    "badge_effort_" + calories[i] + "_kcal", calories[i] + " Calories",
                    "burned " + calories[i] + " calories");
        }
        add("badge-community-cheer-50-cheers", "badge-community", "Community", 1,
                "badge_community_cheer_50_cheers", "50 Cheers", "given 50 cheers");
        add("badge-frequency-weekly-3-workouts", "badge-frequency", "Frequency", 1,
                "badge_frequency_weekly_3_workouts", "3 Workouts a Week", "run 3 workouts in one week");
        add("badge-new-year-2018", "badge-frequency", "Frequency", 2,
                "badge_new_year_2018", "New Year 2018", "run on New Year's Day");
        int[] views = {5, 20, 50};
        for (int i = 0; i < views.length; i++) {
            add("badge-event-view-" + views[i] + "-times", "badge-event", "Event", i + 1,
                    "badge_event_view_" + views[i] + "_times", views[i] + " Events Viewed",
                    "viewed " + views[i] + " events");
        }
        add("badge-event-share-1-time", "badge-event", "Event", 4,
                "badge_event_share_1_time", "Event Shared", "shared an event");
        int[] registrations = {1, 3, 5, 10};
        for (int i = 0; i < registrations.length; i++) {
            String times = registrations[i] == 1 ? "time" : "times";
            // Orders start at 5 so the registration badges follow the three view badges and the
            // share badge, which hold orders 1 to 4 in the Event group; a count of 1 uses the
            // singular words.
            add("badge-event-register-" + registrations[i] + "-" + times, "badge-event", "Event", i + 5,
                    "badge_event_register_" + registrations[i] + "_" + times,
                    registrations[i] + (registrations[i] == 1 ? " Event" : " Events") + " Registered",
                    "registered for " + registrations[i] + (registrations[i] == 1 ? " event" : " events"));
        }
    }

    private static void add(String id, String type, String group, int order, String icon, String name,
                            String feat) {
        BadgeResource resource = new BadgeResource();
        resource.setId(id);
        resource.setType(type);
        resource.setGroup(group);
        resource.setOrder(order);
        resource.setIcon(icon);
        resource.setName(name);
        // Both texts wrap the same feat phrase, e.g. You’ve now burned 500 calories.
        resource.setMessage("You’ve now " + feat + ".");
        resource.setEarnMessage("Congratulations! You " + feat + ".");
        CATALOGUE.add(resource);
    }

    public static int resolveDrawableId(Context context, String drawableName) {
        // getIdentifier returns 0 when no drawable has that name.
        return context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
    }

    @Override
    public int getCount() {
        return CATALOGUE.size();
    }

    @Override
    public BadgeResource findBadgeById(String badgeId) {
        for (BadgeResource resource : CATALOGUE) {
            // Case-insensitive match that returns the first hit, or null when no id matches, which
            // includes a null badgeId.
            if (resource.getId().equalsIgnoreCase(badgeId)) {
                return resource;
            }
        }
        return null;
    }

    @Override
    public List<BadgeResource> getBadgeResources() {
        return CATALOGUE;
    }
}
