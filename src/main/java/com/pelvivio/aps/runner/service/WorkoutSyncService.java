/*
 * Foreground sync worker that runs numbered commands, queued through sendCommand, on the
 * ExtendedIntentService worker thread. sendCommand accepts only commands 1 to 3, and only for a
 * logged-in user; it starts the service with the command as an int extra. onHandleIntent holds a
 * partial wake lock while dispatchCommand checks the enabled flag, the app sync setting and the
 * passport token. Command 1 restores workouts, 2 restores user data and 3 pushes local workouts. A
 * failed workout restore or a completed user-data restore queues command 3.
 */
package com.pelvivio.aps.runner.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.PowerManager;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.runner.model.sync.WorkoutRestoreManager;
import com.pelvivio.aps.runner.model.sync.WorkoutSyncManager;
import com.pelvivio.aps.runner.ui.view.main.MainActivity;
import com.pelvivio.aps.tenk.R;
import com.pelvivio.consumer.passport.PassportManager;

import aps.runner.user.UserSession;

import app.badge.BadgeRepositoryProxy;

import app.events.CloudDataChangedEvent;

import androidx.core.app.NotificationCompat;

import app.launcher.PlayerServiceLauncher;

public class WorkoutSyncService extends ExtendedIntentService {
    /**
     * Key of the int extra holding the command; a missing extra reads as 0, which dispatchCommand
     * ignores.
     */
    private static final String EXTRA_CRMMEND = "EXTRA_COMMEND";
    private static volatile boolean synchronizing;
    private static volatile boolean enabled = true;
    public WorkoutSyncService() {
        super("WorkoutSyncService");
    }
    /**
     * Cancels any restore and sync running in the two managers; it queues no command itself.
     */
    public static void startSync() {
        synchronizing = true;
        WorkoutRestoreManager.getInstance().cancelRestore();
        WorkoutSyncManager.getInstance().cancelSync();
    }
    private Notification createForegroundNotification() {
        Context context = this;
        Intent intent = new Intent(context, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_MUTABLE);
        String channelId = getString(R.string.default_fcm_channel_id);
        String channelName = getString(R.string.default_fcm_channel_name);
        String channelDescription = getString(R.string.default_fcm_channel_description);

        // Uses the same channel id as the push channel, and Android keeps the importance of
        // whichever call creates that channel first.
        NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_MIN);
        channel.setDescription(channelDescription);
        NotificationManager manager = getSystemService(NotificationManager.class);
        if (manager != null) {
            manager.createNotificationChannel(channel);
        }

        String title = getString(R.string.fs_sync_title);
        String text = getString(R.string.fs_sync_msg);
        return new NotificationCompat.Builder(context, channelId)
                .setContentTitle(title)
                .setContentText(text)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentIntent(pendingIntent)
                .build();
    }

    @SuppressWarnings("ConstantConditions")
    private void dispatchCommand(int command) {
        // When the service is disabled, commands are dropped without marking sync as pending.
        if (!enabled) return;
        // With app-level sync off, the request is only recorded as pending and nothing runs now.
        if (!RunnerAndroidApplication.isSyncEnabled()) {
            RunnerAndroidApplication.setSyncPending(true);
            return;
        }
        RunnerAndroidApplication.setSyncPending(false);
        // The pending flag is cleared before this check, so a missing token drops the command and
        // leaves nothing pending.
        if (PassportManager.getCurrentToken() == null) {
            return;
        }
        // Numbers other than 1 to 3, including 0 from a missing extra, match no case and do
        // nothing.
        switch (command) {
            case 1:
                syncWorkouts();
                break;
            case 2:
                syncUserData();
                break;
            case 3:
                flushPending();
                break;
        }
    }
    private void syncWorkouts() {
        WorkoutRestoreManager.getInstance().restoreWorkouts(new WorkoutRestoreManager.RestoreResultListener() {
            @Override
            public void onRestoreResult(boolean success) {
                // On success an event tells listeners that cloud data changed; on failure command
                // 3 is queued to push local workouts.
                if (success) {
                    CloudDataChangedEvent.post();
                } else {
                    sendCommand(RunnerAndroidApplication.getInstance(), 3);
                }
            }

            @Override
            public void onRestoreError(String message) {

            }
        });
    }
    private void syncUserData() {
        WorkoutRestoreManager.getInstance().startRestore(new WorkoutRestoreManager.RestoreCallback() {
            @Override
            public void onRestoreComplete() {
                // After user data is restored, command 3 is queued and the badge repository is
                // reset.
                sendCommand(RunnerAndroidApplication.getInstance(), 3);
                new BadgeRepositoryProxy().reset();
            }
        });
    }
    private void flushPending() {
        WorkoutSyncManager.getInstance().syncWorkouts();
    }
    public static void sendCommand(Context context, int command) {
        // The user has to be logged-in before we can remotely sync
        if (!UserSession.isLoggedIn()) return;
        // Only commands 1, 2 and 3 are accepted; any other value returns before an Intent is
        // built.
        switch (command) {
            case 1:
            case 2:
            case 3:
                break;
            default:
                return;
        }
        Intent intent = new Intent(Intent.ACTION_SYNC, null, context, WorkoutSyncService.class);
        intent.putExtra(EXTRA_CRMMEND, command);
        PlayerServiceLauncher.start(intent, context);
    }
    @Override
    protected void onHandleIntent(Intent intent) {
        PowerManager.WakeLock wakeLock = null;
        // A null Intent is ignored before any wake lock is taken.
        if (null == intent) {
            return;
        }
        intent.toString();

        int command = intent.getIntExtra(EXTRA_CRMMEND, 0);
        try {
            PowerManager powerManager = (PowerManager) this
                    .getSystemService(Context.POWER_SERVICE);
            // A partial wake lock keeps the CPU running with the screen off while dispatchCommand
            // runs.
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "app::WorkoutSyncService");
            wakeLock.acquire();
            // Any exception from dispatch is caught here, so the release below still runs.
            dispatchCommand(command);
        } catch (Exception e) {
        }
        // The isHeld guard avoids the RuntimeException that releasing an unheld reference-counted
        // wake lock throws.
        if (null != wakeLock && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }
    @Override
    public void onCreate() {
        super.onCreate();
        // The service becomes foreground in onCreate, so the sync notification shows for every
        // start, whatever the command. 272 is the notification id, and startForeground rejects 0.
        // On Android 13 and later the data-sync service type is passed explicitly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            startForeground(272, createForegroundNotification(), ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
        } else {
            startForeground(272, createForegroundNotification());
        }
    }
}
