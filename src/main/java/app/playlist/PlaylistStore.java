/*
 * Lists the device's playlists from the media store, sorted by name, and creates, renames, deletes
 * and opens them. Position-based calls (size, idAt, positionOf, openAt) use a cursor loaded lazily
 * by ensureLoaded and kept fresh by an observer that requeries it and notifies the listener; close
 * releases both. Id and position -1 stand for the all-tracks view, and -2 marks a missing or
 * failed playlist. open turns an id into a PlaylistMembers, which keeps its own cursor.
 */
package app.playlist;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;

import com.pelvivio.aps.tenk.R;

import app.analytics.PermissionHelper;

public class PlaylistStore {
    /**
     * Bound to the constructing thread's Looper; observer callbacks are delivered there.
     */
    private Handler handler;
    private PlaylistsObserver observer;


    private Context context;
    private Cursor cursor;
    private boolean loaded;

    private PlaylistsListener listener;

    public PlaylistStore(Context context) {
        handler = new Handler();
        this.context = context;
        this.cursor = null;
        loaded = false;
        this.observer = new PlaylistsObserver(handler);
    }

    /**
     * Loads once until close; the observer watches the playlists URI together with its
     * descendants.
     */
    private void ensureLoaded() {
        if (loaded) return;
        loaded = true;
        Uri uri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
        String[] projection = new String[]{
                MediaStore.Audio.Playlists._ID,
                MediaStore.Audio.Playlists.NAME};
        String order = MediaStore.Audio.Playlists.NAME + " COLLATE UNICODE";
        ContentResolver resolver = context.getContentResolver();
        cursor = resolver.query(uri, projection, null, null, order);
        resolver.registerContentObserver(uri, true, observer);
    }

    public void close() {
        if (!loaded) return;
        loaded = false;
        ContentResolver resolver = context.getContentResolver();
        resolver.unregisterContentObserver(observer);
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
    }

    /**
     * Returns the new row's id parsed from the returned URI, or -2 when the insert returns none.
     */
    public long create(String name) {
        ContentValues values = new ContentValues(1);
        values.put(MediaStore.Audio.Playlists.NAME, name);
        ContentResolver resolver = context.getContentResolver();
        Uri uri = resolver.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
        if (uri != null) {
            return ContentUris.parseId(uri);
        }
        return -2;
    }

    /**
     * true when at least one row was deleted.
     */
    public boolean delete(long id) {
        Uri uri = ContentUris.withAppendedId(
                MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, id);
        ContentResolver resolver = context.getContentResolver();
        int count = resolver.delete(uri, null, null);
        return count > 0;
    }

    /**
     * Exact name match through a bound argument; when names repeat the first row wins, and -2
     * means no match. Column 0 is _ID by the projection order.
     */
    public long findIdByName(String name) {
        Uri uri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
        String[] projection = new String[]{
                MediaStore.Audio.Playlists._ID,
                MediaStore.Audio.Playlists.NAME};
        String selection = MediaStore.Audio.Playlists.NAME + "=?";
        String[] selectionArgs = new String[]{name};
        String order = MediaStore.Audio.Playlists.NAME;
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(uri, projection, selection, selectionArgs, order);
        long id = -2;
        if (cursor != null) {
            try {
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    id = cursor.getLong(0);
                }
            } finally {
                cursor.close();
            }
        }
        return id;
    }

    /**
     * Returns null without storage permission, for -2, or when no playlist row has this id. -1
     * needs no query, since its name comes from a string resource. Otherwise the name is read from
     * the playlist row, and the returned PlaylistMembers starts unloaded.
     */
    public PlaylistMembers open(long playlistId, boolean naturalOrder) {
        if (!PermissionHelper.hasStoragePermission(context)) {
            return null;
        }

        if (playlistId == -2) return null;
        if (playlistId == -1) return new PlaylistMembers(context, playlistId, context.getString(R.string.playlist_all), naturalOrder);
        Uri uri = ContentUris.withAppendedId(
                MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, playlistId);
        if (uri != null) {
            String[] projection = new String[]{
                    MediaStore.Audio.Playlists._ID,
                    MediaStore.Audio.Playlists.NAME};
            ContentResolver resolver = context.getContentResolver();
            Cursor cursor = resolver.query(uri, projection, null, null, null);
            if (cursor != null) {
                try {
                    cursor.moveToFirst();
                    if (!cursor.isAfterLast()) {
                        String name = cursor.getString(
                                cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.NAME));
                        return new PlaylistMembers(context, playlistId, name, naturalOrder);
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return null;
    }

    /**
     * position indexes the name-sorted cursor, with -1 reserved for the all-tracks view; open then
     * queries the row again by id.
     */
    public PlaylistMembers openAt(int position, boolean naturalOrder) {
        if (position == -1) return open(-1, naturalOrder);
        ensureLoaded();
        if (cursor == null || !cursor.moveToPosition(position)) {
            return null;
        }
        try {
            long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists._ID));
            String name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.NAME));
            return open(id, naturalOrder);
        } catch (CursorIndexOutOfBoundsException | IllegalArgumentException | IllegalStateException exception) {
            return null;
        }
    }

    public int size() {
        ensureLoaded();
        return cursor == null ? 0 : cursor.getCount();
    }

    /**
     * Reverse of positionOf: -1 maps to -1, while an invalid position or a read error gives -2.
     */
    public long idAt(int position) {
        if (position == -1) return -1;
        ensureLoaded();
        if (cursor == null || !cursor.moveToPosition(position)) {
            return -2;
        }
        try {
            long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists._ID));
            return id;
        } catch (CursorIndexOutOfBoundsException | IllegalArgumentException | IllegalStateException exception) {
            return -2;
        }
    }

    /**
     * Linear scan of the sorted cursor; -1 and -2 pass through without loading, and -2 also means
     * not found or an empty list.
     */
    public int positionOf(long id) {
        if (id == -1) return -1;
        if (id == -2) return -2;
        ensureLoaded();
        if (cursor == null || !cursor.moveToFirst()) return -2;
        do {
            if (id == cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists._ID))) {
                return cursor.getPosition();
            }
        } while (cursor.moveToNext());
        return -2;
    }

    /**
     * true when the provider reports at least one updated row.
     */
    public boolean rename(long id, String name) {
        Uri uri = ContentUris.withAppendedId(
                MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, id);
        ContentValues values = new ContentValues(1);
        values.put(MediaStore.Audio.Playlists.NAME, name);
        ContentResolver resolver = context.getContentResolver();
        int count = resolver.update(uri, values, null, null);
        return count > 0;
    }

    public void setListener(PlaylistsListener listener) {
        this.listener = listener;
    }

    /**
     * Requeries in place, so positions from idAt may shift after a create, rename or delete, then
     * notifies the listener.
     */
    protected class PlaylistsObserver extends ContentObserver {
        public PlaylistsObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            if (cursor != null) cursor.requery();
            if (null != listener) listener.onChanged(PlaylistStore.this);
        }
    }

    public interface PlaylistsListener {
        void onChanged(PlaylistStore playlists);
    }
}
