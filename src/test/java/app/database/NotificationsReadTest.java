package app.database;

// PARKED: not compiled until RunnerAndroidApplication and the plan model that WorkoutDataStore
// imports are in the build; then move it to src/test/java.

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The bell's dot: unread high-five/comment notifications, cleared once the news list is shown. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsReadTest {

    @Test
    public void markingReadClearsOnlyThatOwnersUnreadCount() {
        WorkoutDataStore.addHighFiveNotification("7");
        WorkoutDataStore.addHighFiveNotification("7");
        WorkoutDataStore.addHighFiveNotification("8");
        assertEquals(2, WorkoutDataStore.countUnreadNotifications("7"));

        assertEquals(2, WorkoutDataStore.markNotificationsRead("7"));

        assertEquals(0, WorkoutDataStore.countUnreadNotifications("7"));
        assertEquals(1, WorkoutDataStore.countUnreadNotifications("8"));
        assertEquals(0, WorkoutDataStore.markNotificationsRead("7"));
    }
}
