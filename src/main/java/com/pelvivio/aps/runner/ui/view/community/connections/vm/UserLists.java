/*
 * Holds two parallel user groups, primary and secondary, each split into users and pending. Only
 * code in this package can add to or clear them. Getters return the live lists, so later additions
 * or clear calls show in any list a view already holds.
 */
package com.pelvivio.aps.runner.ui.view.community.connections.vm;

import com.pelvivio.runner.pojo.MobileUser;

import java.util.ArrayList;
import java.util.List;

public class UserLists {
    private PrimaryUserList primaryList = new PrimaryUserList();
    private SecondaryUserList secondaryList = new SecondaryUserList();

    public PrimaryUserList getPrimaryList() {
        return primaryList;
    }

    public SecondaryUserList getSecondaryList() {
        return secondaryList;
    }

    @SuppressWarnings("rawtypes")
    public static class PrimaryUserList {
        /**
         * Raw lists: getUsers and getPending return them without an element type, though the
         * adders put in only MobileUser.
         */
        private List users = new ArrayList<>();
        private List pending = new ArrayList<>();

        PrimaryUserList() {
        }

        void addUser(MobileUser user) {
            users.add(user);
        }

        void addPending(MobileUser user) {
            pending.add(user);
        }

        public List getPending() {
            return pending;
        }

        @SuppressWarnings("unchecked")
        public List getUsers() {
            return users;
        }

        /**
         * Empties both lists in place; references handed out earlier stay the same objects but
         * become empty.
         */
        void clear() {
            users.clear();
            pending.clear();
        }
    }

    @SuppressWarnings("rawtypes")
    public static class SecondaryUserList {
        private List users = new ArrayList<>();
        private List pending = new ArrayList<>();

        SecondaryUserList() {
        }

        void addUser(MobileUser user) {
            users.add(user);
        }

        void addPending(MobileUser user) {
            pending.add(user);
        }

        public List getPending() {
            return pending;
        }

        @SuppressWarnings("unchecked")
        public List getUsers() {
            return users;
        }

        void clear() {
            users.clear();
            pending.clear();
        }
    }
}
