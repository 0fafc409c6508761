/*
 * Decides whether stored alert messages should be shown and shows them together in one dialog.
 * onGetServiceResponse takes the server reply from the network layer, saves it through AlertCache
 * and notifies the app's callback. showAlertIfNeed later reads the cache, filters by app version
 * and by the shown-id set, and merges the remaining messages into one dialog. It then records
 * their ids so display-once messages are skipped next time, and the dialog's update button opens
 * the upgrade URL from Config.
 */
package com.pelvivio.mobile.reminder.alert;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;


import com.pelvivio.aps.tenk.R;
import com.pelvivio.mobile.reminder.UpgradeReminder;
import com.pelvivio.mobile.reminder.api.Message;
import com.pelvivio.mobile.reminder.api.MessageResponse;
import com.pelvivio.mobile.reminder.utils.UiHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * AlertManager
 */
public class AlertManager {

    private static AlertManager sInstance = new AlertManager();

    public static AlertManager getInstance() {
        return sInstance;
    }

    /**
     * A failed response or a null list leaves the cache untouched and fires no callback; the
     * callback is optional, so storing still happens when the app registered none or it was
     * collected.
     */
    public void onGetServiceResponse(final MessageResponse response) {
        if(response != null && response.isSuccess() && response.getMessageList() != null) {
            AlertCache.storeMessages(response.getMessageList());

            if(UpgradeReminder.getInstance().getExecuteCallback() != null) {
                UpgradeReminder.getInstance().getExecuteCallback().onMessageUpdated();
            }
        }
    }

    public void showAlertIfNeed(final Context context) {

        List<Message> filteredMessages = new ArrayList<Message>();

        List<Message> storedMessage = AlertCache.getStoredMessage();
        /**
         * messageShownId is a Set of the ids of messages that have already been shown.
         */
        Set<String> messageShownId = AlertCache.getShownMessageId();

        if (storedMessage != null && storedMessage.size() > 0) {
            for (Message m : storedMessage) {
                /**
                 * Filter the messages by app version and display once or display until version upgrade by user configuration.
                 */
                if (m.getAppVersion().compareTo(UpgradeReminder.getInstance().getConfig().getAppVersion()) < 0) {
                    // The first message whose version string sorts below the app's version ends
                    // the loop, so entries after it are never considered.
                    break;
                }
                else if(!m.isDisplayOnce()) {
                    // Messages not marked display-once pass every time their version qualifies.
                    filteredMessages.add(m);
                } else {
                    /**
                     * Message is marked as displayOnce, so check if a message has been shown or not.
                     */
                    if (!messageShownId.contains(String.valueOf(m.getId()))) {
                        filteredMessages.add(m);
                    }
                }
            }
        }

        // Only the first kept message supplies the title; an empty or null title leaves title
        // null, and the dialog then gets no title.
        if (filteredMessages.size() > 0) {
            String title = null;
            if(!TextUtils.isEmpty(filteredMessages.get(0).getTitle())){
                title = filteredMessages.get(0).getTitle();
            }

            // The Config flag set at initialize picks between the AndroidX and framework dialog
            // classes; both get the same title and merged text.
            if(UpgradeReminder.getInstance().getConfig().isUseV7Support()) {
                showDialog(context, title, mergeContent(filteredMessages));
            } else {
                showDialogWithoutV7Support(context, title, mergeContent(filteredMessages));
            }

            // Ids are recorded right after show() returns, not when the user closes the dialog,
            // and include messages that are not display-once; only display-once entries consult
            // this set.
            AlertCache.messageShown(connectIds(filteredMessages));
        }
    }

    /**
     * Copies ids in list order, e.g. messages with ids 7 and 12 give {7, 12}.
     */
    private long[] connectIds(List<Message> messages) {

        int size = messages.size();
        long[] ids = new long[size];
        for(int i = 0; i < size; i++) {
            ids[i] = messages.get(i).getId();
        }

        return ids;
    }

    /**
     * Joins message bodies with a blank line between them, e.g. "A" and "B" give "A\n\nB"; the
     * length check keeps a separator from appearing before the first body.
     */
    private String mergeContent(List<Message> messages) {

        StringBuilder builder = new StringBuilder();

        for(Message msg : messages) {
            if(builder.length() > 0){
                builder.append("\n\n");
            }
            builder.append(msg.getMessage());
        }

        return builder.toString();
    }

    /**
     * Uses the AndroidX AppCompat builder, so the context is expected to be an Activity with an
     * AppCompat theme.
     */
    private void showDialog(final Context context, String title, String content) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);

        if(!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }

        // A null listener on the dismiss button just closes the dialog, while the update button
        // passes the upgrade URL to UiHelper.
        builder.setMessage(content)
                .setNegativeButton(R.string.dismiss, null)
                .setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        gotoUpgrade(context);
                    }
                });

        androidx.appcompat.app.AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Same dialog built with the framework android.app.AlertDialog, used when Config turns the
     * AppCompat variant off.
     */
    private void showDialogWithoutV7Support(final Context context, String title, String content) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        if(!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }

        builder.setMessage(content)
                .setNegativeButton(R.string.dismiss, null)
                .setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        gotoUpgrade(context);
                    }
                });

        AlertDialog upgradeDialog = builder.create();
        upgradeDialog.show();
    }

    private void gotoUpgrade(Context context) {
        UiHelper.openAppWithUri(context, UpgradeReminder.getInstance().getConfig().getUpgradeUrl());
    }
}
