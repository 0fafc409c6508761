/*
 * Drives RunnerBackgroundService through onStartCommand intents. setUp grants fine location and
 * enables the GPS provider, then creates the service. It sends three intents: the workout index
 * with a reply Messenger, a GPS command and a workout command. Each test thus starts from the
 * state those leave. Tests feed simulated locations through run(), advance the main looper to pass
 * time and send further commands. They then check the run saved for workout 0 of the default plan,
 * and the reply codes or track titles the Messenger collected.
 */
package com.pelvivio.aps.runner.service;

// The service's own protocol: intent extras in, Message.arg1 codes out.

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.runner.model.data.plan.RunData;
import com.pelvivio.aps.runner.model.data.plan.Workout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RunnerBackgroundServiceTest {

    /**
     * Holds the arg1 of every reply in the order the messages arrived.
     */
    private final List<Integer> replies = new ArrayList<>();
    /**
     * Holds the KEY_STRING text of each MSG_PLAYER_STATUS reply, in order.
     */
    private final List<String> shownTracks = new ArrayList<>();
    private RunnerBackgroundService service;
    /**
     * Incremented on each send so every onStartCommand call gets a new start id.
     */
    private int startId;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        service = Robolectric.buildService(RunnerBackgroundService.class).create().get();
        // The handler is on the main looper, so replies are collected when send() idles that
        // looper.
        Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                replies.add(msg.arg1);
                if (msg.arg1 == RunnerBackgroundService.MSG_PLAYER_STATUS) {
                    shownTracks.add(msg.getData().getString(RunnerBackgroundService.KEY_STRING));
                }
            }
        });
        // The Messenger travels in the first intent; the service's replies go to the handler
        // above.
        send(new Intent().putExtra("EXTRA_WORKOUT_INDEX", 0).putExtra("EXTRA_MESSENGER", messenger));
        send(new Intent().putExtra("EXTRA_GPS_COMMAND", 5));
        send(new Intent().putExtra("EXTRA_WORKOUT_COMMAND", 1));
    }

    private void send(Intent intent) {
        // onStartCommand is called directly; idling right after runs what it posted before the
        // next command is sent.
        service.onStartCommand(intent, 0, ++startId);
        ShadowLooper.idleMainLooper();
    }

    /** Ten fixes 20 m apart, one every 5 s: about 180 m in 50 s. */
    private void run() {
        LocationManager lm = (LocationManager) service.getSystemService(Context.LOCATION_SERVICE);
        for (int i = 0; i < 10; i++) {
            // Five simulated seconds pass before each location: ten updates make 50 s.
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            // One degree of latitude is about 111,320 m, so each step moves north 20 m. Ten points
            // give nine 20-m gaps, 180 m in all.
            fix.setLatitude(45.0 + i * 20 / 111_320.0);
            fix.setLongitude(7.0);
            fix.setAccuracy(5);
            fix.setSpeed(4);
            // Timestamps 5 s apart match the clock advanced before each location.
            fix.setTime(System.currentTimeMillis() + i * 5000L);
            shadowOf(lm).simulateLocation(fix);
        }
        ShadowLooper.idleMainLooper();
    }

    private RunData lastSaved() {
        Workout workout = RunnerAndroidApplication.getInstance().getDefaultPlan().getWorkout(0);
        // Reads the entry at the index of the last completed run, which is where the save should
        // have stored this one.
        return workout.getUserData(workout.getLastCompleteWorkDateIndex());
    }

    @Test
    public void saveKeepsTheRunWithItsGpsDistanceAndTime() {
        run();
        send(new Intent().putExtra("EXTRA_WORKOUT_COMMAND", 8));
        RunData saved = lastSaved();
        assertEquals(RunData.STATUS_COMPLETE, saved.getStatus());
        // 150 to 210 m allows for how the service measures the 180 m it was fed.
        assertTrue("distance " + saved.getGpsDistance(), saved.getGpsDistance() > 150 && saved.getGpsDistance() < 210);
        // The 50 s of simulated running must come back within one second.
        assertTrue("time " + saved.getExercisingTime(), Math.abs(saved.getExercisingTime() - 50_000) <= 1000);
        assertTrue(saved.getAbortInfo() != null);
        assertTrue(replies.contains(RunnerBackgroundService.MSG_FINISHED));
    }

    @Test
    public void pauseHoldsTheClock() {
        // 10 s pass before the first command of this code and 5 s after the second; the 60 s
        // between them must not count, so 15 s is expected.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        send(new Intent().putExtra("EXTRA_WORKOUT_COMMAND", 2));
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        send(new Intent().putExtra("EXTRA_WORKOUT_COMMAND", 2));
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        send(new Intent().putExtra("EXTRA_WORKOUT_COMMAND", 8));
        assertTrue(Math.abs(lastSaved().getExercisingTime() - 15_000) <= 1000);
    }

    @Test
    public void discardKeepsNothing() {
        Workout workout = RunnerAndroidApplication.getInstance().getDefaultPlan().getWorkout(0);
        // Counting first lets the check hold whatever runs the workout already has.
        int completedBefore = workout.getCompletedWorkoutDataAmount();
        run();
        send(new Intent().putExtra("EXTRA_WORKOUT_COMMAND", 6));
        assertEquals(completedBefore, workout.getCompletedWorkoutDataAmount());
        assertTrue(replies.contains(RunnerBackgroundService.MSG_STOPPED));
    }

    /** The device's music as MediaStore answers it: three tracks, one row per id when asked for one. */
    public static class Tracks extends ContentProvider {
        /**
         * Each row gives id, file path and title; album and artist are filled in the same for
         * every row below.
         */
        private static final String[][] ROWS = {{"1", "/music/a.mp3", "Alpha"}, {"2", "/music/b.mp3", "Bravo"}, {"3", "/music/c.mp3", "Charlie"}};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            String[] columns = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE,
                    MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ARTIST};
            MatrixCursor cursor = new MatrixCursor(columns);
            // A numeric last segment asks for one track; any other segment, such as a collection
            // path, returns all three rows.
            String id = uri.getLastPathSegment();
            for (String[] row : ROWS) {
                if (!id.matches("\\d+") || id.equals(row[0])) {
                    cursor.addRow(new Object[]{Long.parseLong(row[0]), row[1], row[2], "Album", 7L, "Artist"});
                }
            }
            return cursor;
        }

        /**
         * Returning true marks the provider as ready for queries.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void playNextAndPreviousChangeTheTrackShown() {
        // Registering under MediaStore's authority sends the service's MediaStore queries to this
        // provider.
        Robolectric.setupContentProvider(Tracks.class, MediaStore.AUTHORITY);
        // READ_MEDIA_AUDIO is the permission for reading other apps' audio from Android 13.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        send(new Intent().putExtra("EXTRA_PLAYER_COMMAND", 7));
        send(new Intent().putExtra("EXTRA_PLAYER_COMMAND", 1));
        send(new Intent().putExtra("EXTRA_PLAYER_COMMAND", 4));
        send(new Intent().putExtra("EXTRA_PLAYER_COMMAND", 3));
        // The four player commands above produced three status replies with these titles, in this
        // order.
        assertEquals(Arrays.asList("Alpha", "Bravo", "Alpha"), shownTracks);

        send(new Intent().putExtra("EXTRA_PLAYER_COMMAND", 103));   // music turned off: a headset's "next" plays nothing
        // Clearing leaves only the replies to the next command, so an earlier MSG_PLAYER_STARTED
        // cannot satisfy the check.
        replies.clear();
        send(new Intent().putExtra("EXTRA_PLAYER_COMMAND", 4));
        assertFalse(replies.contains(RunnerBackgroundService.MSG_PLAYER_STARTED));
    }
}
