/*
 * Shows the tracks of one playlist as a list that can be reordered by dragging, with rows
 * removable through the TouchInterceptor, the context menu or a per-row delete icon shown in edit
 * mode. onCreate builds a PlaylistMembers from the Intent's id and name and registers this
 * activity as its listener; the inner adapter reads every row straight from that shared object,
 * and onChanged refreshes it. Tapping a row or choosing play stores the track ids and position in
 * a static Bundle, which onPrepareDialog later hands to SongPlayerDialog. onDestroy detaches the
 * listener and closes the playlist.
 */
package com.pelvivio.aps.runner.ui.view.player;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvivio.aps.runner.service.RunnerBackgroundService;
import com.pelvivio.aps.runner.ui.widget.TouchInterceptor;
import com.pelvivio.aps.runner.ui.widget.TransparentActionBar;
import com.pelvivio.aps.tenk.R;

import app.playlist.ArtworkLoader;
import app.playlist.AudioTrack;
import app.playlist.PlaylistMembers;

import app.ui4.SongPlayerDialog;

import java.lang.ref.WeakReference;

import app.launcher.PlayerServiceLauncher;

public class PlayListDetailsActivity extends ListActivity implements PlaylistMembers.MembersListener{
	private PlaylistMembers playlist;
	private PlaylistSongAdapter songAdapter;
	private TransparentActionBar actionBar;
	private boolean editMode;
	/**
	 * Called by the TouchInterceptor list when a row is dragged from index from to index to; after
	 * the playlist moves the track, a command is sent to the player service.
	 */
	private TouchInterceptor.DropListener dropListener = new TouchInterceptor.DropListener() {
		@Override
		public void drop(int from, int to) {
			playlist.moveTrack(from, to);
			startPlayerService();
		}
	};
	/**
	 * Removal requested by the TouchInterceptor only goes to the playlist; unlike a drop or the
	 * delete icon, it sends no service command.
	 */
	private TouchInterceptor.RemoveListener removeListener = new TouchInterceptor.RemoveListener() {
		@Override
		public void remove(int which) {
			playlist.removeAt(which);
		}
	};
	private final static int SONG_PLAYER_DIALOG = 1;
	/**
	 * Carries the song ids and start position from showSongDialog to onPrepareDialog, which
	 * reapplies them every time the dialog is shown, because a dialog made earlier by
	 * onCreateDialog can be reused.
	 */
	private static Bundle dialogArgs;
	private void initActionBar(){
		actionBar = (TransparentActionBar)findViewById(R.id.actionBar);
		actionBar.setup();
		// Toggles edit mode; notifying the adapter rebinds the rows so getView shows or hides each
		// delete icon.
		actionBar.setFirstButton(R.drawable.ic_content_discard, new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				editMode = !editMode;
				songAdapter.notifyDataSetChanged();
			}
		});
		// Opens the tab screen for adding albums, songs or artists, passing this playlist's id and
		// name.
		actionBar.setSecondButton(R.drawable.ic_content_new_event_dark, new View.OnClickListener() {
			public void onClick(View v) {
				Intent newEvent = new Intent().setClass(PlayListDetailsActivity.this, EditPlaylistActivity.class);
				newEvent.putExtra("EXTRA_PLAYLIST_ID", playlist.getPlaylistId());
				newEvent.putExtra("EXTRA_PLAYLIST_NAME", playlist.getName());
				PlayListDetailsActivity.this.startActivityForResult(newEvent, 0);				
			}
		});
		actionBar.setTitle(playlist.getName(), true);
	}
	/**
	 * Sends command code 101 to RunnerBackgroundService; it is called after a drag reorder and
	 * after a delete through the row icon.
	 */
	private void startPlayerService(){
		Intent i = new Intent(this, RunnerBackgroundService.class);
		i.putExtra("EXTRA_PLAYER_COMMAND", 101);
		PlayerServiceLauncher.launch(i, this);
	}
	@Override
	public void onCreate(Bundle icicle){
		super.onCreate(icicle);
		setContentView(R.layout.playlist_details_layout);
		// Without extras there is no playlist to show, so the activity finishes and returns before
		// any view is wired up.
		if(getIntent().getExtras() != null){
			long playlistId = getIntent().getExtras().getLong("EXTRA_PLAYLIST_ID", -2);
			String listName = getIntent().getExtras().getString("EXTRA_PLAYLIST_NAME");
			// A null name extra becomes an empty string before it reaches PlaylistMembers.
			playlist = new PlaylistMembers(this, playlistId, listName == null ? "" : listName, false);
			playlist.setListener(this);
		}else{
			playlist = null;
			Toast.makeText(PlayListDetailsActivity.this, R.string.toast_playlist_info_missing, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		setResult(-2);
      
		initActionBar();
		ListView lv = getListView();
		// The layout's list must be a TouchInterceptor, or this cast throws ClassCastException;
		// that class supplies the drag and remove callbacks.
		TouchInterceptor tl = (TouchInterceptor)lv;
		tl.setDropListener(dropListener);
		tl.setRemoveListener(removeListener);
		// The empty-playlist layout, which holds the add button, replaces the list whenever
		// getCount returns 0.
		lv.setEmptyView(findViewById(R.id.linearLayouytEmptyPlaylist));
		// Registering the activity makes onCreateContextMenu run on a long press of a row.
		lv.setOnCreateContextMenuListener(this);
		lv.setDivider(null);
		songAdapter = new PlaylistSongAdapter(this);
		// The adapter is also the click listener, so tapping a row opens the player dialog at that
		// row's position.
		lv.setOnItemClickListener(songAdapter);
		Button addContent = (Button)findViewById(R.id.buttonAddContent);
		addContent.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent newEvent = new Intent().setClass(PlayListDetailsActivity.this, EditPlaylistActivity.class);
				newEvent.putExtra("EXTRA_PLAYLIST_ID", playlist.getPlaylistId());
				newEvent.putExtra("EXTRA_PLAYLIST_NAME", playlist.getName());
				PlayListDetailsActivity.this.startActivityForResult(newEvent, 0);		
				
			}
		});
		lv.setAdapter(songAdapter);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}
	@Override
	public void onChanged(PlaylistMembers accessor) {
		songAdapter.notifyDataSetChanged();
		playlist.reload();
	}
	/**
	 * Nothing is shown if getTrackIds returns null. For example, tapping row 3 of a 10-track list
	 * stores all 10 ids and position 3. Exceptions from showDialog are swallowed, so a failure
	 * leaves the screen unchanged.
	 */
	protected void showSongDialog(int position){
		long[] ids = playlist.getTrackIds();
		if(ids != null){
			dialogArgs = new Bundle();
			dialogArgs.putLongArray("songs", ids);
			dialogArgs.putInt("position", position);
			try{
				showDialog(SONG_PLAYER_DIALOG);
			} catch (Exception ex) {}
		}
	}
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// Ids 1 and 2 match the play and remove items added in onCreateContextMenu.
		switch (item.getItemId()) {
		case 1:
			showSongDialog(menuInfo.position);
			return true;
		case 2:
			if(playlist != null){
				// A context-menu removal shows a toast on success but, unlike the delete icon,
				// sends no command to the service.
				if(playlist.removeAt(menuInfo.position))
					Toast.makeText(PlayListDetailsActivity.this, R.string.toast_playlist_song_removed, Toast.LENGTH_SHORT).show();
			}else
				Toast.makeText(PlayListDetailsActivity.this, R.string.toast_playlist_song_remove_error, Toast.LENGTH_SHORT).show();
			break;
		}
		return true;
	}
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo mi = (AdapterView.AdapterContextMenuInfo) menuInfo;
		menu.add(0, 1, 0, R.string.context_menu_play);
		menu.add(0, 2, 0, R.string.context_menu_remove);
		// The menu header is the title text of the row that was long-pressed.
		menu.setHeaderTitle(((TextView)mi.targetView.findViewById(R.id.textViewTitle)).getText());
	}
	@Override
	protected Dialog onCreateDialog(int id) {
		// The activity creates this dialog once per id; the data for each showing is applied in
		// onPrepareDialog.
		if (id == SONG_PLAYER_DIALOG) {
			SongPlayerDialog dialog = new SongPlayerDialog(this);
			dialog.getWindow().setBackgroundDrawableResource(R.color.list_label_bkg);
			return dialog;
		}
		return super.onCreateDialog(id);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (playlist != null) {
			// Detaching first means no later change report reaches this destroyed activity's
			// adapter.
			playlist.setListener(null);
			playlist.close();
		}
	}
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		if (id == SONG_PLAYER_DIALOG && dialogArgs != null && dialog instanceof SongPlayerDialog) {
			long [] songs = dialogArgs.getLongArray("songs");
			// The position falls back to 0 if it is missing from the Bundle.
			int position = dialogArgs.getInt("position", 0);
			SongPlayerDialog sd = (SongPlayerDialog)dialog;
			sd.setup(getString(R.string.dialog_playing), null, songs, position);
		} else {
			super.onPrepareDialog(id, dialog);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Coming back to this screen, for example from the edit tabs, always leaves edit mode and
		// redraws the rows.
		editMode = false;
		songAdapter.notifyDataSetChanged();
	}
	private class PlaylistSongAdapter extends BaseAdapter implements 
	AdapterView.OnItemClickListener{
		private Context context;
		public PlaylistSongAdapter(Context context){
			this.context = context;
		}
		public int getCount() {
			// Returns 0 when there is no playlist, so the empty view shows and no rows are
			// requested.
			return playlist == null ? 0 : playlist.size();
		}
		public Object getItem(int position) {
			return playlist.getTrack(position);
		}
		public long getItemId(int position) {
			// The row id is the track's own id, not its list position.
			return playlist.getTrack(position).getId();
		}
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Each row view's tag holds a WeakReference to the artwork task started for it, so the
			// row does not keep a finished task alive.
			ArtworkLoader.ArtworkLoadTask worker = null;
			// a recycled row may still have an artwork load running for its old position
			if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof WeakReference) {
				WeakReference<ArtworkLoader.ArtworkLoadTask> weakRef = (WeakReference<ArtworkLoader.ArtworkLoadTask>)convertView.getTag();
				if (weakRef != null) {
					worker = weakRef.get();
					if (worker != null) {
						worker.cancel(true);
					}
				}
				// The tag is cleared so a row that ends up unbound carries no stale task
				// reference.
				convertView.setTag(null);
			}
			if(convertView == null)
				convertView = LayoutInflater.from(context).inflate(R.layout.playlist_item_layout, parent, false);
			if(playlist != null){
				AudioTrack track = playlist.getTrack(position);
				 TextView title = (TextView) convertView.findViewById(R.id.textViewTitle);
				 TextView artist = (TextView) convertView.findViewById(R.id.textViewArtist);
				 ImageView sleeve = (ImageView) convertView.findViewById(R.id.imageViewSleeve);
				 title.setText(track.getTitle());
				 // A track whose artist is the literal "<unknown>" is shown with the localized
				 // unknown-artist string instead.
				 if("<unknown>".equals(track.getArtist()))
					  artist.setText(R.string.unknown_artist);
				  else
					  artist.setText(track.getArtist());
				  // The position is stored on the sleeve view and also passed with it to
				  // ArtworkLoader.load.
				  sleeve.setTag((long) position);
				  worker = ArtworkLoader.load(
				   			context, ArtworkLoader.albumArtUri(track.getAlbumId()), 
				   				sleeve, position);
				  // Recorded so the next reuse of this row can cancel this load.
				  convertView.setTag(new WeakReference(worker));
				  ImageView deleteIcon = (ImageView)convertView.findViewById(R.id.imageViewDeleteSong);
				  // The listener captures the row position as it was when the row was bound; a
				  // successful removal sends the service command and shows a toast.
				  deleteIcon.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(playlist != null){
							if(playlist.removeAt(position)){
								startPlayerService();
								Toast.makeText(context, R.string.toast_playlist_song_removed, Toast.LENGTH_SHORT).show();
							}
						}else
							Toast.makeText(context, R.string.toast_playlist_song_remove_error, Toast.LENGTH_SHORT).show();
					}
				});
				  // Delete icons appear only in edit mode, which the action bar's first button
				  // toggles.
				  deleteIcon.setVisibility(editMode ? View.VISIBLE : View.GONE);
			}
						return convertView;
		}
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			// Does the same as the context menu's play item.
			showSongDialog(position);
		}
	}
}
