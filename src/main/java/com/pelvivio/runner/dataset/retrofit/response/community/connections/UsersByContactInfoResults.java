/*
 * Unwraps a contact-info user lookup. Jackson fills findUsersByContactInfo from the property of
 * the same name, and getEntity reaches through it to the contact list that BaseResults exposes as
 * the payload.
 */
package com.pelvivio.runner.dataset.retrofit.response.community.connections;

import com.pelvivio.runner.dataset.retrofit.response.BaseResults;
import com.pelvivio.runner.pojo.ContactUser;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UsersByContactInfoResults extends BaseResults<List<ContactUser>> {
    private FindUsersByContactInfo findUsersByContactInfo;

    /**
     * Returns null, not an empty list, both when the wrapper is missing and when it arrived
     * without a contacts list.
     */
    @Override
    public List<ContactUser> getEntity() {
        if (findUsersByContactInfo == null) {
            return null;
        }
        return findUsersByContactInfo.getContacts();
    }

    public FindUsersByContactInfo getFindUsersByContactInfo() {
        return findUsersByContactInfo;
    }

    public void setFindUsersByContactInfo(FindUsersByContactInfo findUsersByContactInfo) {
        this.findUsersByContactInfo = findUsersByContactInfo;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class FindUsersByContactInfo implements Serializable {
        private List<ContactUser> contacts;

        public List<ContactUser> getContacts() {
            return this.contacts;
        }

        public void setContacts(List<ContactUser> contacts) {
            this.contacts = contacts;
        }
    }
}
