package com.pelvivio.aps.runner.ui.view.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.playlist.AudioTrack;
import app.settings.SettingsKeys;

import com.pelvivio.aps.tenk.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import testing.MediaStoreRows;
import testing.Wait;

/**
 * Playlists on the media store: once storage is granted, a new playlist gets two tracks from the songs tab, is the
 * selected one, and dragging a track in its details changes the order.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistsTest {

    @Test
    public void aNewPlaylistWithTwoTracksIsSelectedAndReorderedByDrag() {
        MediaStoreRows.withTracks("Alpha", "Bravo");
        PlaylistManagerActivity manager = Robolectric.buildActivity(PlaylistManagerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PlaylistManagerActivity.class).putExtra("EXTRA_PLAYLIST_ID", -1L))
                .setup().get();

        // the storage permission is asked for; the user grants it
        Intent ask = shadowOf(manager).getNextStartedActivityForResult().intent;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        shadowOf(manager).receiveResult(ask, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{Manifest.permission.READ_MEDIA_AUDIO})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_GRANTED}));
        ListView playlists = manager.getListView();
        assertEquals(2, playlists.getAdapter().getCount());

        // "New playlist...": named and saved, it is the selection and its details open
        // (Android creates a managed dialog, its onCreate included, before onPrepareDialog; Robolectric's showDialog
        // skips that onCreate, so the name dialog is made here as Android makes it)
        Dialog made = ReflectionHelpers.callInstanceMethod(manager, "onCreateDialog", ClassParameter.from(int.class, 2));
        made.create();
        ReflectionHelpers.<Map<Integer, Dialog>>getField(shadowOf(manager), "dialogForId").put(2, made);
        playlists.performItemClick(null, 0, 0);
        AlertDialog name = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.editTextPlaylistName)).setText("Morning");
        name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Wait.until(() -> playlists.getAdapter().getCount() == 3);
        long id = playlists.getAdapter().getItemId(2);
        assertEquals(id, PreferenceManager.getDefaultSharedPreferences(manager).getLong(SettingsKeys.playlistKey, -2));
        Intent details = shadowOf(manager).getNextStartedActivity();
        assertEquals(PlayListDetailsActivity.class.getName(), details.getComponent().getClassName());
        PlayListDetailsActivity tracks = Robolectric.buildActivity(PlayListDetailsActivity.class, details).setup().get();

        // add songs: the songs tab's player adds all tracks to the playlist
        tracks.findViewById(R.id.buttonAddContent).performClick();
        Intent edit = shadowOf(tracks).getNextStartedActivity();
        assertEquals(EditPlaylistActivity.class.getName(), edit.getComponent().getClassName());
        EditPlaylistActivity editor = Robolectric.buildActivity(EditPlaylistActivity.class, edit).setup().get();
        // (Robolectric runs no activities inside tabs: the songs tab is started with the extras every tab gets)
        Activity songs = Robolectric.buildActivity(TabSongsActivity.class,
                new Intent(edit).setClass(editor, TabSongsActivity.class)).setup().get();
        ((ListView) songs.findViewById(android.R.id.list)).performItemClick(null, 0, 1);
        Dialog player = ShadowDialog.getLatestDialog();
        player.findViewById(R.id.buttonAddAll).performClick();

        ListView list = tracks.getListView();
        Wait.until(() -> list.getAdapter().getCount() == 2 && list.getChildCount() == 2);
        assertEquals(List.of("Alpha", "Bravo"), titles(list));
        View row = playlists.getAdapter().getView(2, null, playlists);
        assertEquals("Morning", ((TextView) row.findViewById(R.id.textViewText1)).getText().toString());
        assertEquals(manager.getString(R.string.playlist_songs, 2), ((TextView) row.findViewById(R.id.textViewText2)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.imageViewIcon).getVisibility());

        // drag the first track by its grabber below the second
        float top = list.getChildAt(0).getTop() + list.getChildAt(0).getHeight() / 2f;
        float bottom = list.getChildAt(1).getTop() + list.getChildAt(1).getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, top);
        touch(list, MotionEvent.ACTION_MOVE, bottom);
        touch(list, MotionEvent.ACTION_UP, bottom);
        Wait.until(() -> titles(list).equals(List.of("Bravo", "Alpha")));
        assertTrue(titles(list).equals(List.of("Bravo", "Alpha")));
    }

    private static List<String> titles(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) out.add(((AudioTrack) list.getAdapter().getItem(i)).getTitle());
        return out;
    }

    private static void touch(ListView list, int action, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 10, y, 0);
        list.dispatchTouchEvent(event);
        event.recycle();
    }
}
