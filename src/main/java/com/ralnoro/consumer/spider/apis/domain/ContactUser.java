/*
 * Jackson bean that pairs an address-book record id with the spider users matched to it; unknown
 * keys are skipped.
 */
package com.ralnoro.consumer.spider.apis.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

/**
 * One address-book contact and the spider users the server matched to it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ContactUser implements Serializable {

    private int recordId;
    /**
     * Has no default list, unlike the pelvivio ContactUser, so a reply without mobileUsers leaves
     * this null and callers must check before iterating.
     */
    private List<MobileUser> mobileUsers;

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
