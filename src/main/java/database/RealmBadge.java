/*
 * A Realm model of one badge record, mapped field for field through plain accessors. primaryKey
 * and group can be set but not read here. Realm treats primaryKey as unique, so no two stored rows
 * share one.
 */
package database;

import java.util.Date;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * One stored badge row: a user's earned badge, or a catalogue entry under the user id "resource".
 */
public class RealmBadge extends RealmObject {
    /**
     * This is separate from id because one badge id can be stored once per user, including the
     * "resource" catalogue user. The key therefore has to tell those rows apart.
     */
    @PrimaryKey
    private String primaryKey;
    private String id;
    private String userId;
    private String type;
    private String group;
    /**
     * Boxed, so a row can have no order at all. Unboxing a null from getOrder into an int would
     * throw.
     */
    private Integer order;
    private Date earnDate;
    /**
     * In a new row the primitive fields start at 0 or false, and that cannot be told apart from a
     * stored 0 or false.
     */
    private int annualCount;
    private boolean child;
    private boolean downloaded;
    private boolean sync;
    private int year;
    private int weekOfYear;

    public void setPrimaryKey(String primaryKey) {
        this.primaryKey = primaryKey;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    public Date getEarnDate() {
        return earnDate;
    }

    public void setEarnDate(Date earnDate) {
        this.earnDate = earnDate;
    }

    public int getAnnualCount() {
        return annualCount;
    }

    public void setAnnualCount(int annualCount) {
        this.annualCount = annualCount;
    }

    public boolean isChild() {
        return child;
    }

    public void setChild(boolean child) {
        this.child = child;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getWeekOfYear() {
        return weekOfYear;
    }

    public void setWeekOfYear(int weekOfYear) {
        this.weekOfYear = weekOfYear;
    }
}
