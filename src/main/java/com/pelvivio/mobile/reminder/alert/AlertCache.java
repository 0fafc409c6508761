/*
 * Persists alert messages and the ids of already shown messages in two SharedPreferences files of
 * the application context taken from UpgradeReminder. storeMessages writes the server list as
 * sorted JSON and getStoredMessage reads it back. AlertManager combines that list with
 * getShownMessageId to filter, then calls messageShown to record what it displayed.
 */
package com.pelvivio.mobile.reminder.alert;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelvivio.mobile.reminder.UpgradeReminder;
import com.pelvivio.mobile.reminder.api.Message;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * AlertCache
 */
public class AlertCache {

    private final static String TAG = "AlertCache";
    private final static String KEY_MESSAGE_LIST = "com.pelvivio.mobile.reminder.alert.messages";
    private final static String VALUE_MESSAGE_LIST = "VALUE_MESSAGE_LIST";
    private final static String KEY_MESSAGE_SHOWN = "com.pelvivio.mobile.reminder.alert.shown";
    private final static String VALUE_MESSAGE_SHOWN = "VALUE_MESSAGE_SHOWN";

    /**
     * Parses the JSON written by storeMessages with Jackson into a List of Message; if parsing
     * throws an IOException, the empty list created first is returned instead of null.
     */
    static List<Message> getStoredMessage() {

        String strMessages = UpgradeReminder.getInstance().getAppContext().getSharedPreferences(KEY_MESSAGE_LIST, Context.MODE_PRIVATE)
                .getString(VALUE_MESSAGE_LIST, "");

        List<Message> messages = new ArrayList<Message>();

        try {
            ObjectMapper mapper = new ObjectMapper();
            messages = mapper.readValue(strMessages,
                    mapper.getTypeFactory()
                            .constructCollectionType(List.class, Message.class));
        }
        catch (IOException e) {
        }

        return messages;
    }

    static void storeMessages(List<Message> messages) {

        SharedPreferences.Editor editor =
                UpgradeReminder.getInstance().getAppContext().getSharedPreferences(KEY_MESSAGE_LIST, Context.MODE_PRIVATE).edit();
        // clear() removes every key in this preferences file, so the new list replaces the old one
        // entirely; if serialization fails, the cleared state is still applied and no messages
        // remain stored.
        editor.clear();

        /**
         * Sort messages by app version.
         */
        Collections.sort(messages);

        // The sort above works in place on the caller's list before serialization, so the stored
        // order is ascending by Message.compareTo, the order AlertManager later walks.
        try {
            ObjectMapper mapper = new ObjectMapper();
            String strJson = mapper.writeValueAsString(messages);
            editor.putString(VALUE_MESSAGE_LIST, strJson);
        }
        catch (JsonProcessingException e) {
        }

        editor.apply();
    }

    static Set<String> getShownMessageId() {

        return UpgradeReminder.getInstance().getAppContext().getSharedPreferences(KEY_MESSAGE_SHOWN, Context.MODE_PRIVATE)
                .getStringSet(VALUE_MESSAGE_SHOWN, new HashSet<String>());
    }

    /**
     * Ids are stored as decimal strings, e.g. 42 becomes "42", matching the String.valueOf lookup
     * in AlertManager; a null or empty array writes nothing.
     */
    static void messageShown(long[] ids) {

        // Copy, because the set returned by SharedPreferences must not be modified.
        Set<String> messageShown = new HashSet<String>(getShownMessageId());
        if(ids != null && ids.length > 0) {
            SharedPreferences.Editor editor =UpgradeReminder.getInstance().getAppContext().getSharedPreferences(KEY_MESSAGE_SHOWN, Context.MODE_PRIVATE).edit();
            for(long id : ids){
                messageShown.add(String.valueOf(id));
            }
            editor.putStringSet(VALUE_MESSAGE_SHOWN, messageShown);
            editor.apply();
        }
    }
}
