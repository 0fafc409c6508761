/*
 * Request body for contact matching: a list of Contact entries, each holding an int record id and
 * that record's e-mail addresses.
 */
package com.pelvivio.runner.dataset.retrofit.request.community;

import java.io.Serializable;
import java.util.List;

/**
 * The address-book contacts to match against users: {"contacts":[{"recordId":1,"emails":[..]}]}.
 */
public class ContactsRequest extends CommunityVersionRequest {

    private List<Contact> contacts;

    public List<Contact> getContacts() {
        return contacts;
    }

    public void setContacts(List<Contact> contacts) {
        this.contacts = contacts;
    }

    public static class Contact implements Serializable {
        /**
         * A primitive int, so a Contact whose id is never set is sent with recordId 0.
         */
        private int recordId;
        /**
         * One contact may carry several addresses; the list is sent as given.
         */
        private List<String> emails;

        public int getRecordId() {
            return recordId;
        }

        public void setRecordId(int recordId) {
            this.recordId = recordId;
        }

        public List<String> getEmails() {
            return emails;
        }

        public void setEmails(List<String> emails) {
            this.emails = emails;
        }
    }
}
