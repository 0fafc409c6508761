package com.pelvivio.aps.runner.ui.view.player;

import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

/**
 * The songs tab of EditPlaylistActivity: every music track; a tap previews it in the song player,
 * which adds it (or all of them) to the playlist and steps through the rest.
 */
public class TabSongsActivity extends MediaTabActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        list(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST},
                MediaStore.Audio.Media.IS_MUSIC + "=1", MediaStore.Audio.Media.TITLE);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        long[] ids = new long[cursor.getCount()];
        for (int i = 0; cursor.moveToPosition(i); i++) {
            ids[i] = cursor.getLong(0);
        }
        preview(position, ids, position);
    }
}
