/*
 * Turns a server badge record into the matching Badge subclass by choosing a factory from the
 * record's type string, then copies the earn date and annual count onto the result. The factory
 * registry uses the same five type keys as BadgeConverter's.
 */
package com.pelvivio.runner.dataset.badge;

import com.pelvivio.runner.pojo.ServerBadge;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ServerBadgeConverter {
    public static Badge fromServer(ServerBadge sb) {
        // fixType runs before the type is read, so the lookup uses the type as it stands after
        // that call.
        sb.fixType();
        String type = sb.getType();
        // Lowercasing with Locale.US keeps the key independent of the device locale, and the
        // lowercased type must match a registered key.
        ServerBadgeFactory factory = ServerBadgeFactoryRegistry.getFactory(type.toLowerCase(Locale.US));
        Badge b = (Badge)factory.create(sb);
        // A factory may return null; the null reaches the caller, and buildPackage skips it.
        if(b != null) {
            b.earnDate = sb.getEarnedDate();
            b.annualCount = sb.getAnnualCount();
        }

        return b;
    }

    interface ServerBadgeFactory {
        Object create(ServerBadge serverBadge);
    }

    abstract static class ServerBadgeFactoryRegistry {
        static Map<String, ServerBadgeFactory> factories = new HashMap();

        static {
            ServerBadgeFactory caloriesBadges = new CaloriesBadge.CaloriesServerFactory();
            ServerBadgeFactory treeBadges = new DistanceBadge.DistanceServerMapper();
            ServerBadgeFactory participationBadges = new CheerBadge.CheerServerFactory();
            ServerBadgeFactory frequencyBadges = new FrequencyBadge.FrequencyServerMapper();
            ServerBadgeFactory eventBadge = new EventBadge.EventServerMapper();
            factories.put("badge-effort", caloriesBadges);
            factories.put("badge-distance", treeBadges);
            factories.put("badge-community", participationBadges);
            factories.put(FrequencyBadge.TYPE_ID, frequencyBadges);
            factories.put("badge-event", eventBadge);
        }

        static ServerBadgeFactory getFactory(String factoryId) {
            return (ServerBadgeFactory)factories.get(factoryId);
        }
    }
}
