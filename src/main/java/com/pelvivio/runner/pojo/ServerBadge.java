/*
 * Jackson bean for a badge record kept on the server. Reading skips unknown keys, and writing
 * leaves out null fields. The optional counters are boxed so a missing value stays null, and their
 * getters turn that into 0; fixType fills an empty type from the id.
 */
package com.pelvivio.runner.pojo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;
import java.util.Date;

/**
 * A badge as the server stores it (getUserBadges / saveUserBadges).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ServerBadge implements Serializable {

    private String id;
    private String type;
    private String group;
    /**
     * Has no custom deserializer, so Jackson's default Date handling applies, unlike the
     * DatetimeDeserializer used in PostComment.
     */
    private Date earnedDate;
    /**
     * Boxed so the field stays null when the key is absent; the NON_NULL rule then leaves it out
     * of written JSON instead of sending 0.
     */
    private Integer annualCount;
    private Integer year;
    private Integer weekOfYear;

    /**
     * A badge stored without a type takes it from its id: "badge-event-view-5-times" is of type
     * "badge-event".
     */
    public void fixType() {
        // Runs only when type is null or empty and an id exists, so a type that is already set is
        // never overwritten.
        if ((type == null || type.isEmpty()) && id != null) {
            String[] parts = id.split("-");
            // With fewer than two parts the whole id becomes the type. For example, "badge-"
            // splits to the single part "badge" (split drops trailing empty strings), so its type
            // stays "badge-".
            type = parts.length >= 2 ? parts[0] + "-" + parts[1] : id;
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public Date getEarnedDate() {
        return earnedDate;
    }

    public void setEarnedDate(Date earnedDate) {
        this.earnedDate = earnedDate;
    }

    /**
     * 0 when the server sent none.
     */
    public int getAnnualCount() {
        return annualCount != null ? annualCount : 0;
    }

    public void setAnnualCount(Integer annualCount) {
        this.annualCount = annualCount;
    }

    public int getYear() {
        return year != null ? year : 0;
    }

    /**
     * Takes an int, so after any call year is non-null and NON_NULL writing includes it. Only a
     * record whose year was never set leaves the key out; the same holds for weekOfYear.
     */
    public void setYear(int year) {
        this.year = year;
    }

    public int getWeekOfYear() {
        return weekOfYear != null ? weekOfYear : 0;
    }

    public void setWeekOfYear(int weekOfYear) {
        this.weekOfYear = weekOfYear;
    }
}
