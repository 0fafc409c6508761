/*
 * Jackson bean that pairs an address-book record id with the server users matched to it; unknown
 * keys are skipped.
 */
package com.pelvivio.runner.pojo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One address-book contact and the users the server matched to it: {"recordId","mobileUsers":[..]}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ContactUser implements Serializable {

    private int recordId;
    /**
     * Starts as an empty list, so a reply without mobileUsers reads as no matches rather than
     * null. The setter stores whatever reference it gets, null included, and the getter hands out
     * that same live list.
     */
    private List<MobileUser> mobileUsers = new ArrayList<>();

    public int getRecordId() {
        return recordId;
    }

    public void setRecordId(int recordId) {
        this.recordId = recordId;
    }

    public List<MobileUser> getMobileUsers() {
        return mobileUsers;
    }

    public void setMobileUsers(List<MobileUser> mobileUsers) {
        this.mobileUsers = mobileUsers;
    }
}
