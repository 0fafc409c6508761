/*
 * Process-wide entry point for badges: earning them from activity counts, building badge packages
 * from server data or local storage, and loading the badge catalogue. initialize must run first,
 * because each path that installs a package or finds a badge goes through the provider it stores.
 * Each earn method builds today's group for its badge kinds and passes it to collectBadges. That
 * method hands the group, with the stored groups, to BadgeGroupMerger, saves the merged result
 * through BadgeRepository and returns each group's top badge. Packages are emitted as RxJava
 * Observables, built either from server data by buildPackage or from the local store.
 */
package com.pelvivio.runner.dataset.badge;

import com.pelvivio.runner.dataset.badge.res.BadgeResource;
import com.pelvivio.runner.dataset.badge.res.IBadgeProvider;
import com.pelvivio.runner.dataset.retrofit.exception.MissCookieException;
import com.pelvivio.runner.dataset.retrofit.exception.ParameterException;
import com.pelvivio.runner.pojo.ServerBadge;

import aps.runner.user.UserSession;
import f7.BadgeGroupMerger;
import app.network.service.BadgeService;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class BadgeManager {
    private static final Integer DEFAULT_COUNT = Integer.valueOf(2);
    private final Object lock = new Object();
    private Disposable subscription = null;
    private IBadgeProvider badgeProvider;
    private BadgeGroupLoader loader = new BadgeGroupLoader();
    private boolean initialized = false;
    private boolean syncing = false;

    private BadgeManager() {
    }

    private String currentUserId() {
        Long id = UserSession.getCurrentUserId();
        // Null when the session has no user; saveGroups then writes nothing.
        return id == null?null:id.toString();
    }

    private List collectBadges(BadgeGroup todayGroup) {
        ArrayList badges = new ArrayList();
        List storedGroups;

        try {
            // If either exception is thrown, for example when the session has no user, an empty
            // list is returned and nothing is merged or saved.
            storedGroups = this.loader.loadGroups();
        } catch (ParameterException e) {
            return badges;
        } catch (MissCookieException e) {
            return badges;
        }

        // Only the merged list, not todayGroup alone, is saved and scanned for top badges.
        List groups = (new BadgeGroupMerger()).merge(todayGroup, storedGroups);
        if(groups != null && !groups.isEmpty()) {
            this.saveGroups(groups);
        }

        if(groups != null) {
            Iterator iterator = groups.iterator();

            while(iterator.hasNext()) {
                BadgeGroup g = (BadgeGroup)iterator.next();
                // A group with no top badge adds nothing, so the result can be shorter than the
                // group list.
                Badge b = g.getTopBadge();
                if(b != null) {
                    badges.add(b);
                }
            }
        }

        return badges;
    }

    private ObservableSource buildPackage(List serverBadges) {
        ArrayList badges = new ArrayList();
        if(serverBadges != null) {
            HashMap childEventMap = new HashMap();
            Iterator iterator = serverBadges.iterator();

            while(iterator.hasNext()) {
                ServerBadge serverBadge = (ServerBadge)iterator.next();
                Badge badge = ServerBadgeConverter.fromServer(serverBadge);
                if(badge != null) {
                    if(!badge.isChild) {
                        badge.count = 1;
                        badges.add(badge);
                    } else {
                        // Child badges with the same id are attached to one parent badge
                        Badge key = (Badge)childEventMap.get(badge.getId());
                        if(key == null) {
                            BadgeConverter.RealmBadgeConverter converter = BadgeConverter.ConverterRegistry.getConverter(badge.getType());
                            // The first child for an id creates the parent through the type's
                            // converter, so that type must be registered there.
                            key = (Badge)converter.toRealm(badge);
                            childEventMap.put(badge.getId(), key);
                            badges.add(key);
                        }

                        key.addChildBadge(badge);
                        // These are reassigned for every child, so the parent ends with the values
                        // of the last child in server order.
                        key.earnDate = badge.earnDate;
                        key.userId = badge.userId;
                        key.annualCount = badge.annualCount;
                    }
                }
            }
        }

        // badgeProvider is set only by initialize, and the package size comes from its count.
        BadgePackage pkg = BadgePackage.install(this.badgeProvider.getCount(), badges);
        return Observable.just(pkg);
    }

    private ObservableSource loadLocalPackage() {
        BadgePackage pkg = this.loadStoredPackage();
        return Observable.just(pkg);
    }

    private void saveGroups(List groups) {
        String userId = this.currentUserId();
        if(userId != null) {
            BadgeRepository store = new BadgeRepository();
            List badges = BadgeGroupUtils.flattenGroups(groups);
            store.saveBadges(userId, badges, false);
        }

    }

    public static BadgeManager getInstance() {
        // The holder interface's field is created when the holder is first used, giving one
        // instance per class loader.
        return BadgeManager.BadgeManagerHolder.instance;
    }

    BadgeResource findBadge(String badgeId) {
        return this.badgeProvider.findBadgeById(badgeId);
    }

    public BadgePackage getDefaultPackage() {
        // Installs with no badge list and only the provider's count.
        return BadgePackage.install(this.badgeProvider.getCount(), null);
    }

    public Observable fetchPackage(Long userId) {
        BadgeService service = new BadgeService();
        // Each list the service emits is turned into one package by buildPackage.
        return service.getUserBadges(userId).flatMap(b -> this.buildPackage((List) b));
    }

    public BadgePackage loadStoredPackage() {
        String userId = this.currentUserId();
        BadgeRepository store = new BadgeRepository();
        List badges = store.loadBadges(userId);
        // loadBadges returns one entry per catalogue row, so null here means no catalogue rows are
        // stored, as before initialize has run.
        return badges != null && !badges.isEmpty()?BadgePackage.install(this.badgeProvider.getCount(), badges):null;
    }

    public List earnRegisterBadges(int todayCount) {
        BadgeGroup todayGroup = EventRegisterBadge.earnEventRegisterBadges(todayCount);
        return this.collectBadges(todayGroup);
    }

    public List earnShareBadges(int todayCount) {
        BadgeGroup todayGroup = EventShareBadge.earnShareBadges(todayCount);
        return this.collectBadges(todayGroup);
    }

    /**
     * The distance, effort and frequency badges the user's run totals earn now and had not earned
     * before.
     */
    public List earnWorkoutBadges(WorkoutBadgeElements elements) {
        List badges = new ArrayList();
        // Each call reloads, merges and saves on its own, so the four kinds are written one after
        // another rather than in one pass.
        badges.addAll(this.collectBadges(DistanceBadge.earnDistanceBadges(elements.getTotalDistance())));
        badges.addAll(this.collectBadges(CaloriesBadge.earnBadges(elements.getTotalCalories())));
        badges.addAll(this.collectBadges(FrequencyBadge.earnWeeklyBadge(elements.getWeeklySpecification())));
        badges.addAll(this.collectBadges(FrequencyBadge.earnNewYearBadge(elements.getAnnualSpecification())));
        return badges;
    }

    public List earnViewBadges(int todayCount) {
        BadgeGroup todayGroup = EventViewBadge.earnViewBadges(todayCount);
        return this.collectBadges(todayGroup);
    }

    /**
     * Serves badges from this catalogue and stores its entries as the "resource" rows that
     * loadStoredPackage lists unearned badges from.
     */
    public void initialize(IBadgeProvider provider) {
        // The lock serializes concurrent initialize calls, and initialized is set last, after the
        // catalogue has been saved.
        synchronized (lock) {
            this.badgeProvider = provider;
            List badges = new ArrayList();
            for (BadgeResource resource : provider.getBadgeResources()) {
                badges.add(new Badge(resource));
            }
            new BadgeRepository().saveBadges("resource", badges, false);
            this.initialized = true;
        }
    }

    public boolean isInitialized() {
        return this.initialized;
    }

    public Observable observePackage() {
        // defer reads the store at each subscription rather than when observePackage is called, so
        // each subscriber sees the badges stored at that moment.
        return Observable.defer(() -> this.loadLocalPackage());
    }

    private interface BadgeManagerHolder {
        BadgeManager instance = new BadgeManager();
    }
}
