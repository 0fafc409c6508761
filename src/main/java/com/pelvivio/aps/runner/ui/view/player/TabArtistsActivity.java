package com.pelvivio.aps.runner.ui.view.player;

import android.app.ListActivity;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import com.pelvivio.aps.tenk.R;

import app.playlist.PlaylistMembers;
import app.ui4.SongPlayerDialog;

/**
 * The artists tab of EditPlaylistActivity: a tap previews the artist's tracks (the preview adds one
 * or all of them), a long tap adds all of the artist's tracks to the playlist.
 */
public class TabArtistsActivity extends ListActivity {

    private PlaylistMembers playlist;
    private Cursor cursor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        playlist = new PlaylistMembers(this, getIntent().getLongExtra("EXTRA_PLAYLIST_ID", -2),
                getIntent().getStringExtra("EXTRA_PLAYLIST_NAME"), true);
        cursor = getContentResolver().query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Artists._ID, MediaStore.Audio.Artists.ARTIST, MediaStore.Audio.Artists.NUMBER_OF_TRACKS},
                null, null, MediaStore.Audio.Artists.ARTIST);
        setListAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, cursor,
                new String[]{MediaStore.Audio.Artists.ARTIST, MediaStore.Audio.Artists.NUMBER_OF_TRACKS},
                new int[]{android.R.id.text1, android.R.id.text2}, 0));
        getListView().setOnItemLongClickListener((parent, view, position, id) -> {
            int added = playlist.addByArtist(id);
            Toast.makeText(this, added > 0 ? getString(R.string.toast_playlist_songs_added, added)
                    : getString(R.string.toast_playlist_songs_add_error), Toast.LENGTH_SHORT).show();
            return true;
        });
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        String artist = cursor.moveToPosition(position) ? cursor.getString(1) : null;
        SongPlayerDialog dialog = new SongPlayerDialog(this);
        dialog.setup(artist, playlist, playlist.getTrackIdsByArtist(id), 0);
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
