/*
 * Converts between stored RealmBadge rows and in-memory Badge objects. A registry keyed by the
 * badge type string picks a per-type converter that builds the specific Badge subclass, and
 * fromRealm then copies the fields shared by all types onto it. toRealm goes the other way through
 * the badge's own realmObject. The registry is filled once in a static block, so any type looked
 * up must be one of its five keys.
 */
package com.pelvivio.runner.dataset.badge;

import database.RealmBadge;

import java.util.HashMap;
import java.util.Map;

abstract class BadgeConverter {
    public static Badge fromRealm(RealmBadge rb) {
        // rb.getType() must be a registered key, and the cast assumes createBadge returns a Badge.
        RealmBadgeConverter converter = ConverterRegistry.getConverter(rb.getType());
        Badge b = (Badge)converter.createBadge(rb);
        b.earnDate = rb.getEarnDate();
        b.annualCount = rb.getAnnualCount();
        b.userId = rb.getUserId();
        b.order = rb.getOrder();
        b.isDownloaded = rb.isDownloaded();
        return b;
    }

    public static RealmBadge toRealm(Badge b, String userId) {
        RealmBadge r = b.realmObject(userId);
        r.setType(b.getType());
        r.setChild(b.isChild());
        r.setAnnualCount(b.getAnnualCount());
        // Written here as not downloaded; BadgeRepository.saveBadges then overwrites it with the
        // badge's own flag.
        r.setDownloaded(false);
        return r;
    }

    interface RealmBadgeConverter {
        Object createBadge(RealmBadge realmBadge);

        Object updateBadge(RealmBadge realmBadge);

        Object toRealm(Badge badge);
    }

    abstract static class ConverterRegistry {
        static Map<String, RealmBadgeConverter> converters = new HashMap();

        static {
            RealmBadgeConverter calories = new CaloriesBadge.CaloriesRealmFactory();
            RealmBadgeConverter distance = new DistanceBadge.DistanceRealmMapper();
            RealmBadgeConverter participation = new CheerBadge.CheerRealmFactory();
            RealmBadgeConverter frequency = new FrequencyBadge.FrequencyRealmMapper();
            RealmBadgeConverter event = new EventBadge.EventRealmMapper();
            converters.put("badge-effort", calories);
            converters.put("badge-distance", distance);
            converters.put("badge-community", participation);
            converters.put(FrequencyBadge.TYPE_ID, frequency);
            converters.put("badge-event", event);
        }

        static RealmBadgeConverter getConverter(String type) {
            RealmBadgeConverter converter = (RealmBadgeConverter)converters.get(type);
            return converter;
        }
    }
}
