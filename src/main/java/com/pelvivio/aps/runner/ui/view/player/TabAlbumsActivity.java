package com.pelvivio.aps.runner.ui.view.player;

import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

/**
 * The albums tab of EditPlaylistActivity: a tap previews the album's tracks (the preview adds one
 * or all of them), a long tap adds the whole album to the playlist.
 */
public class TabAlbumsActivity extends MediaTabActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        list(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM, MediaStore.Audio.Albums.ARTIST},
                null, MediaStore.Audio.Albums.ALBUM);
        addAllOnLongTap(playlist::addByAlbum);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        preview(position, playlist.getTrackIdsByAlbum(id), 0);
    }
}
