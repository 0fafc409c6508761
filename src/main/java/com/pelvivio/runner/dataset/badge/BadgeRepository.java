/*
 * Realm-backed BadgeStore that saves and reads badges per user id, with the catalogue stored under
 * the user id "resource". Child badges are stored as separate rows: saveBadges flattens each
 * parent into its children, and queryBadges rebuilds one parent per type from those rows.
 * loadBadges joins the user's rows onto the catalogue, so each catalogue entry yields one result
 * entry, earned or not.
 */
package com.pelvivio.runner.dataset.badge;

import database.RealmBadge;
import g7.BadgeStore;

import io.realm.Realm;
import io.realm.RealmQuery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class BadgeRepository implements BadgeStore {
    private List queryBadges(String userId, boolean skipSyncCheck, boolean syncState) {
        ArrayList badges = new ArrayList();
        HashMap childGrouper = new HashMap();
        // Each call opens its own Realm instance and closes it in the finally block.
        Realm realm = Realm.getDefaultInstance();

        try {
            realm.beginTransaction();
            RealmQuery rq = realm.where(RealmBadge.class).equalTo("userId", userId);
            // When skipSyncCheck is true the sync column is ignored and all of the user's rows are
            // returned.
            if (!skipSyncCheck) {
               rq = rq.equalTo("sync", syncState);
            }
            Iterator it = ((Iterable) rq.findAll()).iterator();
            while (it.hasNext()) {
                RealmBadge rb = (RealmBadge) it.next();
                boolean isChild = rb.isChild();
                if (!isChild) {
                    Badge b = BadgeConverter.fromRealm(rb);
                    b.count = 1;
                    badges.add(b);
                } else {
                    // Child badges of the same type are collected under one parent badge
                    String eventId = rb.getType();
                    Badge b = (Badge) childGrouper.get(eventId);
                    if (b == null) {
                        // The parent comes from the type's converter; if that returns null, the
                        // child is added to the list on its own.
                        b = (Badge) BadgeConverter.ConverterRegistry.getConverter(eventId).updateBadge(rb);
                        if (b != null) {
                            b.userId = userId;
                            b.annualCount = rb.getAnnualCount();
                            childGrouper.put(eventId, b);
                            badges.add(b);
                        }
                    }

                    Badge child = BadgeConverter.fromRealm(rb);
                    child.count = 1;
                    if (b != null) {
                        // These follow the last child row in query order, while annualCount stays
                        // that of the first.
                        b.isDownloaded = child.isDownloaded;
                        b.addChildBadge(child);
                        b.earnDate = child.earnDate;
                    } else {
                        badges.add(child);
                    }
                }
            }

            realm.commitTransaction();
        } finally {
            // The transaction is still open here only if something threw before the commit, so the
            // read is rolled back before the instance closes.
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            realm.close();
        }

        return badges;
    }

    private List expandChildren(List badges) {
        List savedBadges = new ArrayList();
        Iterator iterator = badges.iterator();

        while (iterator.hasNext()) {
            Badge badge = (Badge) iterator.next();
            if (!badge.hasChildren()) {
                savedBadges.add(badge);
            } else {
                // The parent itself is not written, only its children; queryBadges rebuilds it on
                // read.
                savedBadges.addAll(badge.children);
            }
        }

        return savedBadges;
    }

    @Override
    public List getBadges(String userId) {
        // All of the user's rows, synced or not.
        return queryBadges(userId, true, false);
    }

    @Override
    public List loadBadges(String userId) {
        List userBadges = this.getBadges(userId);
        final Map userBadgeMap = new HashMap();
        Iterator users = userBadges.iterator();
        while (users.hasNext()) {
            final Badge defaults = (Badge) users.next();
            // A later badge with the same id replaces an earlier one.
            userBadgeMap.put(defaults.getId(), defaults);
        }

        List resourceBadges = this.getBadges("resource");
        ArrayList result = new ArrayList();

        Iterator resourceIterator = resourceBadges.iterator();
        while (resourceIterator.hasNext()) {
            Badge resource = (Badge) resourceIterator.next();
            // Example: catalogue A,B,C and user rows B,D give [A, the user's B, C]; D is dropped
            // because only catalogue ids are looked up, and order follows the catalogue.
            Badge existing = (Badge) userBadgeMap.get(resource.getId());
            if (existing != null) {
                result.add(existing);
            } else {
                resource.earnDate = null;
                resource.userId = userId;
                // An unearned entry is marked by no earn date and a count of zero.
                resource.count = 0;
                result.add(resource);
            }
        }

        return result;
    }

    @Override
    public void saveBadges(final String userId, final List badges, final boolean isSync) {
        final List savedBadges = this.expandChildren(badges);
        final Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        final Iterator iterator = savedBadges.iterator();

        while (iterator.hasNext()) {
            Badge b = (Badge) iterator.next();
            RealmBadge realmObject = BadgeConverter.toRealm(b, userId);
            realmObject.setDownloaded(b.isDownloaded);
            // Rows saved as "resource", in any letter case, are kept under "resource", where
            // loadBadges reads the catalogue.
            if ("resource".equalsIgnoreCase(userId)) {
                realmObject.setUserId("resource");
            }

            // Inserts or replaces by the RealmBadge primary key, so saving a badge again
            // overwrites its row.
            realm.copyToRealmOrUpdate(realmObject);
        }

        realm.commitTransaction();
        realm.close();
    }
}
