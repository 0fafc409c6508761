/*
 * Runs a two-step contacts query through the AndroidX LoaderManager and hands the result to one
 * listener. Loader 1 reads visible contacts with a non-empty name into contacts. If any exist, it
 * restarts loader 2, whose rows of contact id and e-mail are attached to those contacts by record
 * id. Only contacts left with at least one address are reported, or an empty list when loader 1
 * found none. Each cursor delivery goes through handleCursor, and a delivery rebuilds state rather
 * than adding to it.
 */
package com.pelvivio.aps.runner.ui.view.community.connections.vm;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;

import com.pelvivio.aps.runner.model.data.RunnerContact;

import app.utils.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the device contacts (loader 1), then their e-mail addresses (loader 2),
 * and reports the contacts that have at least one e-mail address.
 */
public class LocalContactsLoader implements androidx.loader.app.LoaderManager.LoaderCallbacks {
    /**
     * Filled by loader 1 and read by loader 2, so a loader 2 result only makes sense after a
     * loader 1 result.
     */
    List contacts;
    /**
     * A new list on every loader 2 result, so lists already given to the listener are not changed
     * later.
     */
    private List contactsWithEmail;
    private Context context;
    private androidx.loader.app.LoaderManager loaderManager;
    private final LocalContactsListener listener;

    public LocalContactsLoader(Context context, androidx.loader.app.LoaderManager loaderManager, LocalContactsListener listener) {
        this.context = context;
        this.loaderManager = loaderManager;
        this.listener = listener;
    }

    /**
     * Linear search by record id; an address whose contact id is not among the loaded contacts is
     * dropped.
     */
    private void attachEmail(int recordId, String email) {
        if (contacts != null && !contacts.isEmpty()) {
            for (RunnerContact contact : (List<RunnerContact>) contacts) {
                //  matched by record id
                if (contact.getRecordId() == recordId) {
                    contact.addEmail(email);
                    return;
                }
            }
        }
    }

    private void notifyContacts() {
        listener.onLocalContacts(contactsWithEmail);
    }

    private void notifyEmptyContacts() {
        listener.onLocalContacts(new ArrayList<>());
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onLoadFinished(androidx.loader.content.Loader loader, Object data) {
        // onCreateLoader creates only CursorLoaders, so data is a Cursor or null.
        handleCursor(loader, (Cursor) data);
    }

    public void handleCursor(androidx.loader.content.Loader loader, Cursor cursor) {
        switch (loader.getId()) {
            case 1:
                contacts = new ArrayList<>();
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        // Columns follow ContactQuery.projection: 0 is the contact _ID, 1 the
                        // display name.
                        RunnerContact contact = new RunnerContact(cursor.getInt(0), cursor.getString(1));
                        contacts.add(contact);
                    } while (cursor.moveToNext());
                }
                if (contacts.size() > 0) {
                    // restartLoader rather than initLoader forces a fresh e-mail query each time
                    // the contacts reload.
                    loaderManager.restartLoader(2, null, this);
                } else {
                    notifyEmptyContacts();
                }
                break;
            case 2:
                for (RunnerContact contact : (List<RunnerContact>) contacts) {
                    // Clearing first keeps addresses from doubling when loader 2 delivers again
                    // for the same contacts.
                    contact.getEmails().clear();
                }
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        // Columns follow EmailQuery.projection: 0 is the contact id, 1 the
                        // address.
                        attachEmail(cursor.getInt(0), cursor.getString(1));
                    } while (cursor.moveToNext());
                }
                contactsWithEmail = new ArrayList<>();
                for (RunnerContact contact : (List<RunnerContact>) contacts) {
                    if (contact.getEmails().size() > 0) {
                        contactsWithEmail.add(contact);
                    }
                }
                notifyContacts();
                break;
            default:
                break;
        }
    }

    /**
     * Nothing to release: each cursor is read in full inside handleCursor and no reference to it
     * is kept.
     */
    @Override
    public void onLoaderReset(androidx.loader.content.Loader loader) {
    }

    @Override
    public androidx.loader.content.Loader onCreateLoader(int i, Bundle bundle) {
        // Any id other than 1 or 2 yields null.
        androidx.loader.content.Loader loader = null;
        switch (i) {
            case 1:
                loader = new androidx.loader.content.CursorLoader(
                        context, ContactQuery.contentUri,
                        ContactQuery.projection,
                        ContactQuery.selection,
                        null,
                        ContactQuery.sortOrder);
                break;
            case 2:
                // The selection skips rows with an empty address, and rows come ordered by contact
                // id.
                loader = new androidx.loader.content.CursorLoader(
                        context, EmailQuery.contentUri,
                        EmailQuery.projection,
                        "data1" + "<>''",
                        null,
                        "contact_id");
                break;
            default:
                break;
        }
        return loader;
    }

    interface LocalContactsListener {
        void onLocalContacts(List<RunnerContact> list);
    }

    private interface EmailQuery {
        Uri contentUri = ContactsContract.CommonDataKinds.Email.CONTENT_URI;
        Uri filterUri = ContactsContract.CommonDataKinds.Email.CONTENT_FILTER_URI;
        /**
         * data1 is the address column of the Email data rows.
         */
        String[] projection = new String[]{"contact_id", "data1"};
    }

    interface ContactQuery {
        Uri contentUri = ContactsContract.Contacts.CONTENT_URI;
        Uri filterUri = ContactsContract.Contacts.CONTENT_FILTER_URI;

        /**
         * The sort order and the name columns depend on DeviceInfo.isSupported(), read when the
         * interface fields are initialized.
         */
        String sortOrder = DeviceInfo.isSupported() ?
                ContactsContract.Contacts.SORT_KEY_PRIMARY :
                ContactsContract.Contacts.DISPLAY_NAME;

        String selection = buildSelection();
        String[] projection = buildProjection();

        /**
         * The third column holds the sort key or the name, but handleCursor reads only columns 0
         * and 1.
         */
        private static String[] buildProjection() {
            return new String[]{
                    ContactsContract.Contacts._ID,
                    ContactsContract.Contacts.DISPLAY_NAME,
                    DeviceInfo.isSupported() ?
                            ContactsContract.Contacts.SORT_KEY_PRIMARY :
                            ContactsContract.Contacts.DISPLAY_NAME
            };
        }

        /**
         * Builds "<name column><>'' AND <in-visible-group column>=1", keeping only named contacts
         * that are in a visible group.
         */
        private static String buildSelection() {
            StringBuilder sb = new StringBuilder();
            sb.append(DeviceInfo.isSupported() ?
                    ContactsContract.Contacts.DISPLAY_NAME_PRIMARY :
                    ContactsContract.Contacts.DISPLAY_NAME
            ).append("<>''").append(" AND ").append(
                    ContactsContract.Contacts.IN_VISIBLE_GROUP
            ).append("=1");
            return sb.toString();
        }
    }
}
