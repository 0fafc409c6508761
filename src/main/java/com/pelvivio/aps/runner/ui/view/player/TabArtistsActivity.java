package com.pelvivio.aps.runner.ui.view.player;

import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

/**
 * The artists tab of EditPlaylistActivity: a tap previews the artist's tracks (the preview adds one
 * or all of them), a long tap adds all of the artist's tracks to the playlist.
 */
public class TabArtistsActivity extends MediaTabActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        list(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Artists._ID, MediaStore.Audio.Artists.ARTIST, MediaStore.Audio.Artists.NUMBER_OF_TRACKS},
                null, MediaStore.Audio.Artists.ARTIST);
        addAllOnLongTap(playlist::addByArtist);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        preview(position, playlist.getTrackIdsByArtist(id), 0);
    }
}
