package com.pelvivio.aps.runner.ui.view.player;

import android.app.ListActivity;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import app.playlist.PlaylistMembers;
import app.ui4.SongPlayerDialog;

/**
 * The songs tab of EditPlaylistActivity: every music track; a tap previews it in the song player,
 * which adds it (or all of them) to the playlist and steps through the rest.
 */
public class TabSongsActivity extends ListActivity {

    private PlaylistMembers playlist;
    private Cursor cursor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        playlist = new PlaylistMembers(this, getIntent().getLongExtra("EXTRA_PLAYLIST_ID", -2),
                getIntent().getStringExtra("EXTRA_PLAYLIST_NAME"), true);
        cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST},
                MediaStore.Audio.Media.IS_MUSIC + "=1", null, MediaStore.Audio.Media.TITLE);
        setListAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, cursor,
                new String[]{MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST},
                new int[]{android.R.id.text1, android.R.id.text2}, 0));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        long[] ids = new long[cursor.getCount()];
        for (int i = 0; cursor.moveToPosition(i); i++) {
            ids[i] = cursor.getLong(0);
        }
        String title = cursor.moveToPosition(position) ? cursor.getString(1) : null;
        SongPlayerDialog dialog = new SongPlayerDialog(this);
        dialog.setup(title, playlist, ids, position);
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        if (cursor != null) {
            cursor.close();
        }
        playlist.close();
        super.onDestroy();
    }
}
