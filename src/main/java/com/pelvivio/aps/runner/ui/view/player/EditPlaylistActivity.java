/*
 * Hosts three tabs (albums, songs, artists) for adding content to one playlist, where each tab is
 * a separate activity started from its own Intent. onCreate reads the playlist id and name from
 * the launching Intent and builds every tab through createTab, putting the same id and name into
 * each child Intent so all three tabs work on the same playlist. When the Intent has no extras, a
 * toast is shown, finish() is called, and an id of -2 with an empty name is what gets passed on.
 */
package com.pelvivio.aps.runner.ui.view.player;

import android.app.TabActivity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvivio.aps.tenk.R;

public class EditPlaylistActivity extends TabActivity {
	private long playlistId;
	private String playlistName;
	/**
	 * Inflates a custom indicator view holding the label text and icon, so the tab shows that
	 * layout in place of the default indicator; tag names the tab inside the TabHost and content
	 * is the Intent of the activity shown under it.
	 */
	private TabHost.TabSpec createTab(Intent content, String tag, String label,	int icon) {
		View tabIndicator = LayoutInflater.from(getTabHost().getContext()).inflate(R.layout.view_tab_item_no_bubble, null);
		((TextView)tabIndicator.findViewById(R.id.tab_text)).setText(label);
		((ImageView)tabIndicator.findViewById(R.id.tab_icon)).setImageResource(icon);
		return getTabHost().newTabSpec(tag).setIndicator(tabIndicator).setContent(content);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_playlist_layout);
		if(getIntent().getExtras() != null){
			// The id falls back to -2 when its extra is absent, and the name is null when its
			// extra is missing.
			playlistId = getIntent().getExtras().getLong("EXTRA_PLAYLIST_ID", -2);
			playlistName = getIntent().getExtras().getString("EXTRA_PLAYLIST_NAME");
		}else{
			playlistId = -2;
			playlistName = "";
			Toast.makeText(EditPlaylistActivity.this, R.string.toast_playlist_info_missing, Toast.LENGTH_SHORT).show();
			finish();
		}
		getResources();
		final TabHost tabHost = getTabHost();
		tabHost.addTab(createTab(new Intent(this, TabAlbumsActivity.class).putExtra("EXTRA_PLAYLIST_ID", playlistId).putExtra("EXTRA_PLAYLIST_NAME", playlistName), "tabAlbums", getString(R.string.tab_label_albums), R.drawable.selector_ic_tab_albums));
		tabHost.addTab(createTab(new Intent(this, TabSongsActivity.class).putExtra("EXTRA_PLAYLIST_ID", playlistId).putExtra("EXTRA_PLAYLIST_NAME", playlistName), "tabSongs", getString(R.string.tab_label_songs), R.drawable.selector_ic_tab_songs));
		tabHost.addTab(createTab(new Intent(this, TabArtistsActivity.class).putExtra("EXTRA_PLAYLIST_ID", playlistId).putExtra("EXTRA_PLAYLIST_NAME", playlistName), "tabArtists", getString(R.string.tab_label_artists), R.drawable.selector_ic_tab_artists));
		// While this screen is in front, the hardware volume keys change the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}
}
