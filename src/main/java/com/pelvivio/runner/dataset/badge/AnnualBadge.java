/*
 * Adds a year to a frequency badge and carries it through conversions: mergeServerBadge copies it
 * in from a ServerBadge, realmObject and serverObject write it out after the inherited conversion
 * runs, and buildRealmPrimaryKey appends it to the stored key. earnBadges turns the list of years
 * from a YearSource into badges whose ids take the form "badge-new-year-<year>", and it marks each
 * one shown.
 */
package com.pelvivio.runner.dataset.badge;

import com.pelvivio.runner.dataset.badge.res.BadgeResource;
import com.pelvivio.runner.pojo.ServerBadge;
import database.RealmBadge;

import java.io.Serializable;
import java.util.List;
import java.util.Locale;

public class AnnualBadge extends FrequencyBadge implements Serializable {
    public static final String BADGE_ID_NEW_YEAR_2018 = "badge-new-year-2018";

    /**
     * Stays 0 until mergeServerBadge sets it. It is part of the realm key, so badges with the same
     * id but different years get separate keys.
     */
    private int year;

    AnnualBadge(BadgeResource badge) {
        super(badge);
    }


    /**
     * Forwards its argument unchanged to the factory; earnBadges passes a complete id such as
     * "badge-new-year-2019", not a bare year.
     */
    private static AnnualBadge annual2018Badge(String year) {
        return FrequencyBadge.FrequencyBadgeFactory.createAnnualBadge(year);
    }

    static BadgeGroup earnBadges(YearSource source) {
        BadgeGroup group = new BadgeGroup();

        // A null source gives null here, which skips the loop and returns an empty group with no
        // group id or name set. Years [2018, 2019] produce the ids "badge-new-year-2018" and
        // "badge-new-year-2019".
        List<Integer> years = YearSource.yearsOf(source);
        if (years != null && !years.isEmpty()) {
            for (Integer y : years) {
                String badgeId = "badge-new-year-" + y;
                AnnualBadge b = annual2018Badge(badgeId);
                if (b != null) {
                    b.setShow(true);
                    group.addBadge(b);
                }
            }
        }

        return group;
    }

    @Override
    String buildRealmPrimaryKey(String userId) {
        // Locale.US keeps the year in ASCII digits whatever the device locale; user "u1", id "x"
        // and year 2018 give "u1-x-2018".
        return String.format(Locale.US, "%s-%s-%d", userId, getId(), year);
    }

    @Override
    void mergeServerBadge(ServerBadge serverBadge) {
        super.mergeServerBadge(serverBadge);
        this.year = serverBadge.getYear();
    }

    @Override
    RealmBadge realmObject(String userId) {
        RealmBadge realmBadge = super.realmObject(userId);
        realmBadge.setYear(year);
        return realmBadge;
    }

    @Override
    ServerBadge serverObject() {
        ServerBadge serverBadge = super.serverObject();
        serverBadge.setYear(year);
        return serverBadge;
    }

    @Override
    public String toString() {
        return "NewYearBadge{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", message='" + message + '\'' +
                ", icon='" + icon + '\'' +
                ", count=" + count +
                ", year=" + year +
                ", annualCount=" + annualCount +
                ", type='" + type + '\'' +
                ", group='" + group + '\'' +
                ", userId='" + userId + '\'' +
                ", children='" + children + '\'' +
                ", earnDate=" + earnDate +
                '}';
    }

    public abstract static class YearSource {

        /**
         * The years whose new-year badge the user has earned.
         */
        protected abstract List<Integer> years();

        static List<Integer> yearsOf(YearSource source) {
            return source == null ? null : source.years();
        }
    }
}
