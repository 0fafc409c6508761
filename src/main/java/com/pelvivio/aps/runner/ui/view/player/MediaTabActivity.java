package com.pelvivio.aps.runner.ui.view.player;

import android.app.ListActivity;
import android.database.Cursor;
import android.net.Uri;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import com.pelvivio.aps.tenk.R;

import java.util.function.LongToIntFunction;

import app.playlist.PlaylistMembers;
import app.ui4.SongPlayerDialog;

/**
 * A tab of EditPlaylistActivity: a MediaStore list, two lines a row, for the playlist the editor names;
 * a tap previews tracks in the song player, which adds one or all of them to the playlist.
 */
abstract class MediaTabActivity extends ListActivity {

    protected PlaylistMembers playlist;
    protected Cursor cursor;

    /** Opens the editor's playlist and lists the rows; the projection's second and third columns show. */
    protected void list(Uri uri, String[] projection, String selection, String sortOrder) {
        playlist = new PlaylistMembers(this, getIntent().getLongExtra("EXTRA_PLAYLIST_ID", -2),
                getIntent().getStringExtra("EXTRA_PLAYLIST_NAME"), true);
        cursor = getContentResolver().query(uri, projection, selection, null, sortOrder);
        setListAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, cursor,
                new String[]{projection[1], projection[2]},
                new int[]{android.R.id.text1, android.R.id.text2}, 0));
    }

    /** A long tap adds all the tracks of the row (an album, an artist) to the playlist and says how many. */
    protected void addAllOnLongTap(LongToIntFunction addAll) {
        getListView().setOnItemLongClickListener((parent, view, position, id) -> {
            int added = addAll.applyAsInt(id);
            Toast.makeText(this, added > 0 ? getString(R.string.toast_playlist_songs_added, added)
                    : getString(R.string.toast_playlist_songs_add_error), Toast.LENGTH_SHORT).show();
            return true;
        });
    }

    /** Previews the tracks in the song player from the one at start, titled with the row's first line. */
    protected void preview(int position, long[] trackIds, int start) {
        String title = cursor.moveToPosition(position) ? cursor.getString(1) : null;
        SongPlayerDialog dialog = new SongPlayerDialog(this);
        dialog.setup(title, playlist, trackIds, start);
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
