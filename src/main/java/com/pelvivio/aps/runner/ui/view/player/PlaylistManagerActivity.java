/*
 * Shows the device's playlists in a list and lets the user pick one as the current playlist,
 * create, rename, delete or edit a playlist, or play one. Data comes from a PlaylistStore opened
 * in onCreate and closed in onDestroy. Its change callback redraws the PlaylistAdapter, which
 * renders two leading rows ahead of the store's entries. The list is built only while external
 * storage is mounted and the storage permission has not been refused, either from onResume or from
 * the permission result. The chosen id lives in selectedPlaylistId and in default shared
 * preferences, and -2 marks "none" for selection, editing and name lookup.
 */
package com.pelvivio.aps.runner.ui.view.player;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvivio.aps.runner.service.RunnerBackgroundService;
import com.pelvivio.aps.runner.ui.widget.TransparentActionBar;
import com.pelvivio.aps.tenk.R;

import app.permission.ActivityPermissionBuilder;
import app.permission.PermissionRequest2;
import app.playlist.PlaylistMembers;
import app.playlist.PlaylistStore;
import app.ui4.SongPlayerDialog;

import aps.runner.user.UserSession;

import app.logging.Logger;

import app.launcher.PlayerServiceLauncher;

public class PlaylistManagerActivity extends ListActivity implements PlaylistStore.PlaylistsListener {
    private PlaylistStore playlistStore;
    private PlaylistAdapter adapter;
    /**
     * View shown instead of the list when external storage is not mounted.
     */
    private View noSdCardView;
    /**
     * Set from the permission callback in onStart; while it is true, onResume skips building the
     * list.
     */
    private boolean permissionDenied;
    /** The storage permission: READ_MEDIA_AUDIO from API 33 (WRITE_EXTERNAL_STORAGE is never granted there). */
    private static final String STORAGE = android.os.Build.VERSION.SDK_INT >= 33 ? Manifest.permission.READ_MEDIA_AUDIO : Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * Id of the current playlist. -2 means none, and -1 is the id reported for the row at list
     * position 1. It starts from the intent extra when one is given.
     */
    private long selectedPlaylistId = -2L;
    /**
     * Carries the track ids from showPlayPlaylistDialog to onPrepareDialog for dialog 1. Being
     * static, it is shared by every instance of the activity.
     */
    private static Bundle songsBundle;
    /**
     * Id of the playlist whose deletion is being confirmed.
     */
    private long pendingDeleteId;
    /**
     * Playlist the name dialog works on: -2 makes the dialog create a new playlist, and any other
     * value renames that playlist.
     */
    private long editPlaylistId = -2L;
    /**
     * Name the playlist had when the rename dialog opened, or null when creating. It keeps the
     * duplicate warning hidden while the text still equals the current name.
     */
    private String editingName;
    /**
     * Text field of dialog 2. It is assigned in onCreateDialog and reused by onPrepareDialog and
     * the button handlers, so it is only set once that dialog has been created.
     */
    private EditText nameField;
    /**
     * Set after a create or rename so that the next onChanged from the store scrolls to the
     * selected playlist once.
     */
    private boolean refreshPending;
    /**
     * Requests STORAGE with request code 16, the code onRequestPermissionsResult matches before it
     * builds the list.
     */
    private PermissionRequest2 createPermissionRequest() {
        return new ActivityPermissionBuilder(this).setRequestCode(16)
            .addPermission(STORAGE, R.string.permission_explain_storage_playlist).build();
    }

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        playlistStore = null;

        setContentView(R.layout.playlists_layout);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The -2 default keeps "no selection" when the extra is absent.
            selectedPlaylistId = bundle.getLong("EXTRA_PLAYLIST_ID", -2L);
        }

        // Result code -2 stays in effect unless something later sets another.
        setResult(-2);

        // set up the widget
        TransparentActionBar actionBar = (TransparentActionBar)findViewById(R.id.actionBar);
        actionBar.setCenterText(R.string.playlist_editorname);
        actionBar.applyDefaultStyle();

        noSdCardView = findViewById(R.id.viewNoSdCard);

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // The store exists before onResume builds the adapter. Registering the activity as
        // listener routes each data change to onChanged.
        playlistStore = new PlaylistStore(this);
        playlistStore.setListener(this);
    }

    private void setupPlayButton() {
        // set up the Play button menu
        TransparentActionBar actionBar = (TransparentActionBar)findViewById(R.id.actionBar);
        // The accept button is added only while the background service has a live instance;
        // otherwise no button is set.
        if (RunnerBackgroundService.hasLiveInstance()) {
            actionBar.setRightButton(R.drawable.ic_navigation_accept, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(PlaylistManagerActivity.this);
                    // If music was turned off in settings, it is switched back on and committed
                    // synchronously before the start intent is sent.
                    boolean soundOffAtStart = !prefs.getBoolean("settings_music", true);
                    if (soundOffAtStart) {
                        SharedPreferences.Editor prefsEditor = prefs.edit();
                        prefsEditor.putBoolean("settings_music", true);
                        prefsEditor.commit();
                    }
                    Intent intent = new Intent(PlaylistManagerActivity.this, RunnerBackgroundService.class);
                    // Player command 1 goes to RunnerBackgroundService through
                    // PlayerServiceLauncher, and then the activity closes.
                    intent.putExtra("EXTRA_PLAYER_COMMAND", 1);
                    PlayerServiceLauncher.start(intent, PlaylistManagerActivity.this);
                    finish();
                }
            });
        }
    }

    private void setupListView() {
        // A new adapter is created on each call, and this runs on every qualifying onResume and
        // after a granted permission. Scrolling afterwards brings the current playlist into view.
        adapter = new PlaylistAdapter(this);
        ListView listView = getListView();
        listView.setVisibility(View.VISIBLE);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);
        listView.setOnCreateContextMenuListener(this);
        scrollToSelectedPlaylist();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so storage that was unmounted while the activity was paused
        // shows noSdCardView on return.
        if (!android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
            // show no-external SD card view
            noSdCardView.setVisibility(View.VISIBLE);
            getListView().setVisibility(View.INVISIBLE);
        } else {
            noSdCardView.setVisibility(View.GONE);

            // Init list view once app obtained permission
            if (!permissionDenied) {
                setupListView();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Permission Check
        if (!PermissionRequest2.hasPermission(this, STORAGE)) {
            createPermissionRequest().requestPermissions(new PermissionRequest2.Callback() {
                @Override
                public void onPermissionsResult(int consumer, boolean result) {
                    permissionDenied = !result;
                }
            });
        } else {
            permissionDenied = false;
        }
    }

    @Override
    public void onChanged(PlaylistStore cursor) {
        // Redraws all rows from the store, then performs the single scroll requested by
        // markRefreshPending.
        adapter.notifyDataSetChanged();
        if (refreshPending) {
            refreshPending = false;
            scrollToSelectedPlaylist();
        }
    }

    @Override
    protected void onDestroy() {
        // Closing and nulling the store makes the later playlistStore null checks skip their work.
        if (null != playlistStore) {
            playlistStore.close();
            playlistStore = null;
        }
        super.onDestroy();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        // don't popup a context menu on position 0, that is the "New playlist..." item
        if (info.position > 0) {

            // Position 1 gets Select and Play only. Rows from position 2, which are stored
            // playlists, also get Edit, Rename and Delete. The header shows the row's title, read
            // from its view holder.
            menu.add(0, 1, 0, R.string.context_menu_select);
            if (info.position >= 1) {
                menu.add(0, 2, 0, R.string.context_menu_play);
                if (info.position >= 2) {
                    menu.add(0, 3, 0, R.string.context_menu_edit);
                    menu.add(0, 4, 0, R.string.context_menu_rename);
                    menu.add(0, 5, 0, R.string.context_menu_delete);
                }
                PlaylistViewHolder holder = (PlaylistViewHolder)info.targetView.getTag();
                menu.setHeaderTitle(holder.titleView.getText());
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Item ids 1 to 5 match those added in onCreateContextMenu. menuInfo.id comes from
        // PlaylistAdapter.getItemId: a store id from position 2 on, and -1 at position 1.
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();

        switch (item.getItemId()) {
            case 1:
                onPlaylistSelected(menuInfo.position, menuInfo.id);
                break;
            case 2:
                showPlayPlaylistDialog(menuInfo.id);
                break;
            case 3:
                openPlaylistDetails(menuInfo.id);
                break;
            case 4:
                // Setting editPlaylistId before showDialog makes onPrepareDialog load the current
                // name and turns the OK button into a rename. Exceptions from showDialog are
                // ignored.
                editPlaylistId = menuInfo.id;
                try {
                    showDialog(2);
                } catch (Exception e) {
                    // not important
                }
                break;
            case 5:
                pendingDeleteId = menuInfo.id;
                confirmDeletePlaylist(pendingDeleteId);
                break;
        }
        return true;
    }

    public void scrollToSelectedPlaylist() {
        // Does nothing until a selection exists. For example, if positionOf returns 3, list row 5
        // is selected.
        if (playlistStore != null && selectedPlaylistId != -2L) {
            getListView().setSelection(playlistStore.positionOf(selectedPlaylistId) + 2); // +2 accounts for the 2 items at top of listview
        }
    }

    private void confirmDeletePlaylist(final long playlistId) {
        if (playlistStore != null) {
            // this handles confirmation and success for deleting a particular playlist
            // set up YES button
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // The playlist name for the confirmation text is read before the dialog is built.
            String name = playlistStore.open(playlistId, false).getName();
            // Not cancelable, so only the Yes and No buttons close the dialog.
            builder.setMessage(getString(R.string.playlist_delete_confirm, name))
                .setCancelable(false).setPositiveButton(R.string.playlist_delete_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // When the deleted playlist was the selected one, the selection becomes -1
                        // in memory and in preferences. A failed delete changes nothing and shows
                        // an error toast.
                        if (playlistStore.delete(playlistId)) {
                            // display saved confirmation toast
                            if (selectedPlaylistId == playlistId) {
                                saveSelectedPlaylist(-1);
                            }
                            Toast.makeText(PlaylistManagerActivity.this, R.string.toast_playlist_deleted, Toast.LENGTH_SHORT).show();
                        } else {
                            // display error toast
                            Toast.makeText(PlaylistManagerActivity.this, R.string.toast_playlist_delete_error, Toast.LENGTH_SHORT)
                                .show();
                        }
                    }
                });
            // set up NO button
            builder.setNegativeButton(R.string.playlist_delete_no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            // show dialog
            Dialog dialog = builder.create();
            dialog.setTitle(R.string.playlist_delete_title);
            dialog.show();
        }
    }

    /**
     * Keeps a row's child views on the row's tag, so recycled rows skip the findViewById lookups.
     */
    static class PlaylistViewHolder {
        public TextView titleView;

        private TextView subtitleView;
        public ImageView iconView;

        private ImageView moreView;
    }

    /**
     * Maps list positions to rows: position 0 is the "New playlist" entry, position 1 has id -1,
     * and each position p of 2 or more shows store entry p - 2. It also handles row taps.
     */
    private class PlaylistAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

        private LayoutInflater inflater;

        public PlaylistAdapter(Context context) {
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // Two extra rows come before the store's entries. For example, 4 playlists give 6
            // rows, and no store gives an empty list.
            return playlistStore == null ? 0 : playlistStore.size() + 2;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself; callers use getItemId for the playlist id.
            return position;
        }

        @Override
        public long getItemId(int position) {
            // Position 0 and the no-store case yield 0, position 1 yields -1, and every later row
            // yields the store id at index position - 2.
            if (position == 0 || playlistStore == null) {
                return 0;
            }
            if (position == 1) {
                return -1;
            }

            return playlistStore.idAt(position - 2);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PlaylistViewHolder holder = null;
            if (convertView != null) {
                holder = (PlaylistViewHolder)convertView.getTag();
            }
            View view;
            // A recycled view without a holder is treated as new and inflated again.
            if (convertView == null || holder == null) {
                view = inflater.inflate(R.layout.playlist_listitem_layout, null);
                holder = new PlaylistViewHolder();
                holder.titleView = (TextView)view.findViewById(R.id.textViewText1);
                holder.subtitleView = (TextView)view.findViewById(R.id.textViewText2);
                holder.iconView = (ImageView)view.findViewById(R.id.imageViewIcon);
                holder.moreView = (ImageView)view.findViewById(R.id.viewMore);
                view.setTag(holder);
            } else {
                view = convertView;
            }

            if (position == 0) {
                holder.iconView.setVisibility(View.VISIBLE);
                holder.iconView.setImageResource(R.drawable.ic_content_new_event);
                holder.iconView.setVisibility(View.VISIBLE);
                holder.titleView.setText(R.string.playlist_new);
                holder.subtitleView.setText(R.string.playlist_new_desc);
                holder.moreView.setVisibility(View.GONE);
            } else {
                // For rows past 0, the playlist at index position - 2 is opened and then closed
                // once its name and size have been read.
                PlaylistMembers playlistMembers = null;
                if (playlistStore != null) {
                    playlistMembers = playlistStore.openAt(position - 2, false);
                    // Only the selected row shows an icon: volume-on when the playlist has songs,
                    // muted when it is empty. Other rows set the icon INVISIBLE, which keeps its
                    // space in the layout.
                    if (selectedPlaylistId != -2L && playlistMembers != null
                        && playlistMembers.getPlaylistId() == selectedPlaylistId) {
                        int imgResource = (playlistMembers.size() > 0 ? R.drawable.ic_device_access_volume_on : R.drawable.ic_device_access_volume_muted);
                        holder.iconView.setImageResource(imgResource);
                        holder.iconView.setVisibility(View.VISIBLE);
                    } else {
                        holder.iconView.setVisibility(View.INVISIBLE);
                    }
                    holder.titleView.setText(playlistMembers == null ? "" : playlistMembers.getName());
                    // The subtitle uses one of three strings by song count: 0 songs, or no
                    // playlist, gives the no-song text, 1 gives the singular string, and more
                    // gives the plural string with the count.
                    int len = playlistMembers == null ? 0 : playlistMembers.size();
                    if (len <= 0) {
                        holder.subtitleView.setText(getResources().getString(R.string.playlist_no_song));
                    } else if (len == 1) {
                        holder.subtitleView.setText(getResources().getString(R.string.playlist_one_song, len));
                    } else {
                        holder.subtitleView.setText(getResources().getString(R.string.playlist_songs, len));
                    }
                    if (playlistMembers != null) {
                        playlistMembers.close();
                    }

                    holder.moreView.setVisibility(View.VISIBLE);
                    // The "more" icon opens the same context menu as a long press, using the
                    // clicked view.
                    holder.moreView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openContextMenu(view);
                        }
                    });
                }
            }
            return view;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Row taps and the Select context item share onPlaylistSelected.
            onPlaylistSelected(position, id);
        }
    }

    // Shows the "New Playlist..." dialog
    protected void showNewPlaylistDialog() {
        // Reset to -2 so that the positive button creates a playlist instead of renaming one.
        editPlaylistId = -2L;
        try {
            showDialog(2);
        } catch (Exception x) {
            // not important
        }
    }

    protected void openPlaylistDetails(long playlistId) {
        if (playlistStore != null) {
            // Passes the name along with the id and uses request code 3. Nothing happens if the
            // store cannot open the id.
            PlaylistMembers playlistMembers = playlistStore.open(playlistId, false);
            if (playlistMembers != null) {
                String theName = playlistMembers.getName();
                playlistMembers.close();

                Intent intent = new Intent().setClass(PlaylistManagerActivity.this, PlayListDetailsActivity.class);
                intent.putExtra("EXTRA_PLAYLIST_ID", playlistId);
                intent.putExtra("EXTRA_PLAYLIST_NAME", theName);

                startActivityForResult(intent, 3);
            }
        }
    }

    // store the selected row's playlistId in settings
    private void saveSelectedPlaylist(long playlistId) {
        // The play button is set up only when the selection changes; choosing the same playlist
        // again skips it.
        if (selectedPlaylistId != playlistId) {
            setupPlayButton();
        }
        selectedPlaylistId = playlistId;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        // Both puts target the same key before a single apply, so the preference ends up holding
        // selectedPlaylistId.
        editor.putLong("settings_playlist", -2L);
        editor.putLong("settings_playlist", selectedPlaylistId);
        editor.apply();
    }

    protected void onPlaylistSelected(int position, long id) {
        // Position 0 opens the name dialog in create mode. Any other row, including position 1
        // with id -1, becomes the selection, and the list redraws to move the icon.
        if (position == 0) {
            showNewPlaylistDialog();
        } else {
            saveSelectedPlaylist(id);
            adapter.notifyDataSetChanged();
        }
    }

    protected void markRefreshPending() {
        refreshPending = true;
    }

    protected void showPlayPlaylistDialog(long id) {
        if (playlistStore != null) {
            // Copies the playlist's track ids into songsBundle and shows dialog 1, which
            // onPrepareDialog fills from the bundle. If the track ids are null, no dialog is
            // shown.
            PlaylistMembers playlistMembers = playlistStore.open(id, false);
            if (playlistMembers != null) {
                long[] songs = playlistMembers.getTrackIds();
                playlistMembers.close();
                if (songs != null) {
                    songsBundle = new Bundle();
                    songsBundle.putLongArray("songs", songs);
                    try {
                        showDialog(1);
                    } catch (Exception e) {
                        // not important
                    }
                }
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(final int id) {
        // Managed dialogs: this runs once per id, while onPrepareDialog runs before each showing.
        Dialog dialog = null;
        View view;
        switch (id) {
            case 1:
                dialog = new SongPlayerDialog(PlaylistManagerActivity.this);
                break;
            case 2:
                view = getLayoutInflater().inflate(R.layout.playlist_name_dialog_layout, null);
                final AlertDialog saveDialog = new AlertDialog.Builder(PlaylistManagerActivity.this).setView(view)
                    .setTitle(R.string.dialog_new_playlist_title).create();

                saveDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        // Focus and the soft keyboard are requested when the dialog shows, so
                        // typing can start at once.
                        nameField.requestFocus();
                        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(nameField, InputMethodManager.SHOW_IMPLICIT);
                    }
                });

                saveDialog.setButton(Dialog.BUTTON_POSITIVE, this.getString(R.string.dialog_new_playlist_ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if (playlistStore != null) {
                                boolean newPlaylist = false;
                                // editPlaylistId sets the mode. -2 creates a playlist and replaces
                                // -2 with the new id; any other value renames that playlist.
                                // Either way the result becomes the selection, a scroll is queued
                                // for the next store change, and a new playlist opens its details
                                // screen.
                                if (editPlaylistId == -2L) {
                                    // creating a new playlist
                                    editPlaylistId = playlistStore.create(nameField.getText().toString().trim());
                                    newPlaylist = true;
                                } else {
                                    // renaming an existing playlist
                                    playlistStore.rename(editPlaylistId, nameField.getText().toString().trim());
                                }
                                saveSelectedPlaylist(editPlaylistId);
                                markRefreshPending();
                                if (newPlaylist) {
                                    openPlaylistDetails(selectedPlaylistId);
                                }
                                dialog.dismiss();
                            }
                        }
                    });
                saveDialog.setButton(Dialog.BUTTON_NEGATIVE, this.getString(R.string.dialog_new_playlist_cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.cancel();
                        }
                    });
                // Cancel, the back key and taps outside all close the dialog without changes.
                saveDialog.setCancelable(true);
                saveDialog.setCanceledOnTouchOutside(true);
                nameField = (EditText)view.findViewById(R.id.editTextPlaylistName);
                nameField.addTextChangedListener(new TextWatcher() {
                    public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
                    }

                    public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                        if (playlistStore != null) {
                            String name = sequence.toString().trim();
                            // Save is enabled only for a non-empty trimmed name that findIdByName
                            // does not find, which it reports as -2. For example, renaming
                            // "Morning" leaves the text "Morning": it is found, so save is
                            // disabled, but the warning stays hidden because the text equals
                            // editingName. Typing an existing name such as "Evening" disables save
                            // and shows the warning.
                            boolean saveEnabled = !("".equals(name)) && playlistStore.findIdByName(name) == -2L;
                            saveDialog.getButton(Dialog.BUTTON_POSITIVE).setEnabled(saveEnabled);
                            TextView duplicateWarning = (TextView)view.findViewById(R.id.textViewDuplicate);
                            duplicateWarning.setVisibility(!saveEnabled && !("".equals(name)) && !name.equals(editingName) ? View.VISIBLE : View.GONE);
                        }
                    }

                    public void afterTextChanged(Editable editable) {
                    }
                });
                dialog = saveDialog;
                break;
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
            case 1:
                // Passes the stored track ids to the player dialog starting at index 0. Without a
                // bundle, setup is skipped.
                if (songsBundle != null) {
                    long[] songs = songsBundle.getLongArray("songs");
                    ((SongPlayerDialog)dialog).setup(getString(R.string.dialog_playing), null, songs, 0);
                }
                break;
            case 2:
                final AlertDialog saveDialog = (AlertDialog)dialog;

                // Loads the current name for a rename, or clears it for a new playlist, then
                // selects the whole text so typing replaces it. setText also fires the
                // TextWatcher, which sets the save button state for that name.
                if (editPlaylistId == -2L) {
                    editingName = null;
                } else if (playlistStore != null) {
                    PlaylistMembers playlistMembers = playlistStore.open(editPlaylistId, false);
                    editingName = playlistMembers.getName();
                    playlistMembers.close();
                }

                nameField.setText(editingName == null ? "" : editingName);
                nameField.setSelection(0, nameField.getText().length());
                nameField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // Done, or an unspecified action that carries a key event, acts like
                        // pressing OK when OK is enabled. The action is consumed either way.
                        if (actionId == EditorInfo.IME_ACTION_DONE || ((actionId == EditorInfo.IME_ACTION_UNSPECIFIED && event != null))) {
                            View button = saveDialog.getButton(Dialog.BUTTON_POSITIVE);
                            if (button.isEnabled()) {
                                button.performClick();
                            }
                            return true;
                        }
                        return false;
                    }
                });

                break;
            default:
                super.onPrepareDialog(id, dialog);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 16 with no denied permissions builds the list here, after logging the
        // grant.
        String[] denied = PermissionRequest2.getDeniedPermissions(permissions, grantResults);

        if (16 == requestCode && denied == null) {
            String message = "require permission to init play list";
            Logger.log(Manifest.permission.WRITE_EXTERNAL_STORAGE
                , message
                , UserSession.getDisplayName());
            setupListView();
        }
    }
}
