/*
 * Calls MessagingService's callbacks directly on a service built by Robolectric. The first test
 * grants the notification permission and signs a user in through the back end. It counts that
 * user's unread notifications in WorkoutDataStore, delivers a HIGH_FIVE data message and checks
 * that the count rose by exactly one. It also checks that notification 1 exists and opens
 * SplashActivity. The second test signs in another user, hands the service a new token and polls
 * the "NOTI" preferences until the registered token is written.
 */
package com.pelvivio.aps.runner.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

import org.robolectric.RuntimeEnvironment;

import app.database.WorkoutDataStore;

import aps.runner.user.UserSession;

import com.google.firebase.messaging.RemoteMessage;
import com.pelvivio.aps.runner.ui.view.SplashActivity;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import testing.Backend;
import testing.Wait;


/** Push: a high five for the signed-in user is recorded once and shown as a notification that opens Splash; a new token is registered. */
@RunWith(RobolectricTestRunner.class)
public class MessagingServiceTest {

    @Test
    public void highFiveIsRecordedOnceAndOpensSplash() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // POST_NOTIFICATIONS is a runtime permission from Android 13; the grant lets the service
        // post its notification.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Backend.signIn("morgan");
        String me = String.valueOf(UserSession.getCurrentUserId());
        // Reading the count first keeps the test valid whatever unread notifications already exist
        // for this user.
        int before = WorkoutDataStore.countUnreadNotifications(me);

        MessagingService service = Robolectric.setupService(MessagingService.class);
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm")
                .addData("type", "HIGH_FIVE").addData("body", "Jordan gave you a high five").build());

        assertEquals(before + 1, WorkoutDataStore.countUnreadNotifications(me));
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(1);
        assertNotNull(shown);
        assertEquals(SplashActivity.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void aNewTokenIsRegisteredWithTheServer() throws Exception {
        Backend.signIn("taylor");
        Robolectric.setupService(MessagingService.class).onNewToken("token-taylor");
        SharedPreferences noti = RuntimeEnvironment.getApplication().getSharedPreferences("NOTI", 0);
        // Registration finishes off the test thread, so the test polls until the key is written,
        // then checks its value.
        Wait.until(() -> noti.getString("registered-token-on-server", null) != null);
        assertEquals("token-taylor", noti.getString("registered-token-on-server", null));
    }
}
