/*
 * Receives Firebase Cloud Messaging pushes and token refreshes. onMessageReceived copies the
 * message's data map into a Bundle and hands it to handleDataMessage. That method maps the "type"
 * key to a NotificationType; for social types it requires a signed-in user and may record a
 * high-five notification and post an event. showNotification then posts a single tray notification
 * that opens SplashActivity. New tokens go to PushRegistration, which registers and stores them.
 */
package com.pelvivio.aps.runner.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import aps.runner.user.UserSession;

import com.pelvivio.aps.runner.ui.view.SplashActivity;
import com.pelvivio.aps.tenk.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import app.events.HighFiveCommentNotificationEvent;

import app.analytics.PushRegistration;

import java.util.Map;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import androidx.core.content.ContextCompat;

import app.database.WorkoutDataStore;

public class MessagingService extends FirebaseMessagingService {
    /**
     * Constant names must match the payload's "type" strings exactly, because valueOf is
     * case-sensitive.
     */
    private enum NotificationType {
        UNKNOWN,
        COMMENT,
        HIGH_FIVE,
        FRIEND,
        NOTIFICATION_NEVER_USE,
        NOTIFICATION_INACTIVE_3,
        NOTIFICATION_INACTIVE_7,
        NOTIFICATION_INACTIVE_14;

        /**
         * Null, empty or unrecognised names give UNKNOWN. For example, "COMMENT" gives COMMENT,
         * while "comment" makes valueOf throw, the catch ignores it and UNKNOWN is returned.
         */
        static NotificationType valueOfName(String type) {
            NotificationType result = UNKNOWN;
            if (!TextUtils.isEmpty(type)) {
                try {
                    result = NotificationType.valueOf(type);
                } catch (Exception e) {
                }
            }
            return result;
        }

        /**
         * Only COMMENT, HIGH_FIVE and FRIEND need a signed-in user; every other type, UNKNOWN
         * included, is shown without that check.
         */
        boolean needVerifyUser() {
            switch (this) {
                case COMMENT:
                case HIGH_FIVE:
                case FRIEND:
                    return true;
            }
            return false;
        }
    }

    /**
     * Create and initialize a default notification channel.
     */
    private NotificationManagerCompat createChannel(String channelId) {
        NotificationManagerCompat manager = NotificationManagerCompat.from(this);

        String notifyName = getString(R.string.default_fcm_channel_name);
        String notifyDescription = getString(R.string.default_fcm_channel_description);
        final Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // IMPORTANCE_HIGH lets these notifications make a sound and appear as heads-up alerts.
        NotificationChannel notify = new NotificationChannel(channelId,
                notifyName, NotificationManager.IMPORTANCE_HIGH);

        notify.setDescription(notifyDescription);
        notify.setShowBadge(false);
        notify.setSound(uri, Notification.AUDIO_ATTRIBUTES_DEFAULT);
        manager.createNotificationChannel(notify);

        return manager;
    }

    private void handleDataMessage(String from, Bundle bundle) {
        // A push with no data payload arrives as an empty bundle, so nothing is shown.
        if (bundle.isEmpty()) {
            return;
        }
        // Defaulting to "" keeps the contains check below away from null.
        String body = bundle.getString("body", "");
        String type = bundle.getString("type");
        NotificationType t = NotificationType.valueOfName(type);
        if (t.needVerifyUser()) {
            Long userId = UserSession.getCurrentUserId();
            // Social types are dropped with no notification when no user is signed in.
            if (userId != null) {
                // A body containing "wants to share" skips the high-five record and event but is
                // still shown.
                if (!body.contains("wants to share")) {
                    WorkoutDataStore.addHighFiveNotification(String.valueOf(userId));
                    HighFiveCommentNotificationEvent.post(String.valueOf(userId));
                }
                showNotification(body);
            }
        } else {
            showNotification(body);
        }
        bundle.toString();
    }

    private void showNotification(String body) {
        // On Android 13 and later, a message is dropped when the POST_NOTIFICATIONS runtime
        // permission has not been granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }

        // Determine the notification channel for the active Firebase project
        String channelId = this.getString(R.string.default_fcm_channel_id);
        // The channel is created or refreshed on each post before the builder uses its id.
        NotificationManagerCompat manager = createChannel(channelId);
        // Create explicit intent to view from notification tray
        Intent intent = new Intent(this, SplashActivity.class);
        intent.setPackage(this.getPackageName());
        intent.putExtra("EXTRA_FROM_NOTIFICATION", true);
        // SINGLE_TOP reuses a SplashActivity already at the top of the task instead of stacking a
        // new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Android 12 and later require a mutability flag on every PendingIntent, so FLAG_IMMUTABLE
        // is set here.
        PendingIntent pendingIntent = PendingIntent.getActivity(this,
                0 /* request code */, intent,
                PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(this.getString(R.string.app_name))
                .setStyle((new NotificationCompat.BigTextStyle()).bigText(body))
                .setContentText(body)
                .setAutoCancel(true);

        final Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        if (uri != null) {
            builder.setSound(uri);
        }

        builder.setContentIntent(pendingIntent);

        // A fixed id of 1 means each new push replaces the previous one in the tray instead of
        // adding another.
        int notificationId = 1;
        manager.notify(notificationId, builder.build());
    }

    @Override
    public void onNewToken(String s) {
        saveToken(s);
    }

    private void saveToken(String s) {
        PushRegistration.registerToken(s);
        PushRegistration.storeRegistrationId(getApplicationContext(), s);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        if (message == null) {
            return;
        }
        // This is where to handle incoming messages.
        String from = message.getFrom();
        from = message.getFrom();
        Bundle bundle = new Bundle();
        Map<String, String> localdata = message.getData();
        if (localdata != null && localdata.size() > 0) {
            String s = localdata.toString();
            // Each data entry becomes a string extra under the same key, which handleDataMessage
            // then reads as "body" and "type".
            for (Map.Entry<String, String> data : localdata.entrySet()) {
                bundle.putString(data.getKey(), data.getValue());
            }
        }
        if (message.getNotification() != null) {
            message.getNotification().getBody();
        }
        handleDataMessage(from, bundle);
    }
}
