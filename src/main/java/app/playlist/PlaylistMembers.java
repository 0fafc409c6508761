/*
 * Wraps one playlist's member rows, or with id -1 every music track, behind a lazily opened
 * media-store cursor. Read methods (size, getTrack, getTrackIds, indexOfTrack) call ensureLoaded,
 * which queries once and registers an observer; close, reload and setNaturalOrder drop the cursor
 * and observer. Edits go straight to the provider: addTracks bulk-inserts after the current member
 * count, moveTrack rewrites PLAY_ORDER row by row, and removeAt combines a move with a delete.
 * Provider changes reach the observer, which requeries and tells the listener; the edit methods
 * refuse the sentinel ids -1 and -2.
 */
package app.playlist;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.sqlite.SQLiteDiskIOException;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.widget.Toast;

import com.pelvivio.aps.tenk.R;

public class PlaylistMembers {
    private static final String TAG = "e";

    /**
     * Static scratch array shared by all instances; addTracks fills it through fillBulkValues,
     * passes it to bulkInsert and sets it to null when done, so it only holds data during one
     * addTracks call.
     */
    private static ContentValues[] bulkValues = null;


    /**
     * Created on the constructing thread, so that thread needs a Looper, and observer callbacks
     * are delivered there.
     */
    private Handler handler;
    private MembersObserver observer;
    private MembersListener listener;

    private Context context;
    private String name;
    private long playlistId;
    private Cursor cursor;
    /**
     * When true, queries ask for RANDOM() order; otherwise the all-tracks view sorts by title and
     * a playlist by play_order.
     */
    private boolean naturalOrder;
    /**
     * Set before the query runs, so a failed query is not retried until close clears it.
     */
    private boolean loaded;

    public PlaylistMembers(Context context, long playlistId, String name, boolean naturalOrder) {
        handler = new Handler();

        this.context = context;
        this.name = name;
        this.playlistId = playlistId;
        this.cursor = null;
        this.naturalOrder = naturalOrder;
        this.loaded = false;

        this.observer = new MembersObserver(handler);
    }

    /**
     * Picks URI and columns by id: -1 queries the whole audio collection, any other id the
     * playlist's member table, which adds AUDIO_ID and PLAY_ORDER. Only rows with IS_MUSIC
     * non-zero are kept. A disk I/O failure shows a toast and leaves cursor null, which the read
     * methods treat as empty; the observer is registered either way, descendants included, so
     * close still has to unregister it.
     */
    private void ensureLoaded() {
        if (loaded) return;
        loaded = true;
        ContentResolver resolver = context.getContentResolver();
        Uri uri;
        String[] projection;
        String order;

        if (playlistId == -1) { // show all in all tracks view
            uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            projection = new String[]{
                    MediaStore.Audio.Media._ID,
                    MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.TITLE,
                    MediaStore.Audio.Media.ALBUM,
                    MediaStore.Audio.Media.ALBUM_ID,
                    MediaStore.Audio.Media.ARTIST};
            order = naturalOrder ? "RANDOM()" : MediaStore.Audio.Media.TITLE + " COLLATE UNICODE";
        } else {
            uri = MediaStore.Audio.Playlists.Members.getContentUri(
                    MediaStore.VOLUME_EXTERNAL_PRIMARY, playlistId);
            projection = new String[]{
                    MediaStore.Audio.Playlists.Members._ID,
                    MediaStore.Audio.Playlists.Members.AUDIO_ID,
                    MediaStore.Audio.Playlists.Members.DATA,
                    MediaStore.Audio.Playlists.Members.TITLE,
                    MediaStore.Audio.Playlists.Members.ALBUM,
                    MediaStore.Audio.Playlists.Members.ALBUM_ID,
                    MediaStore.Audio.Playlists.Members.PLAY_ORDER,
                    MediaStore.Audio.Playlists.Members.ARTIST};
            order = naturalOrder ? "RANDOM()" : "play_order";
        }
        String where = MediaStore.Audio.Media.IS_MUSIC + " != 0";
        try {
            cursor = resolver.query(uri, projection, where, null, order);
        } catch (SQLiteDiskIOException exception) {
            Toast.makeText(context, R.string.playlist_load_playlist_error, Toast.LENGTH_SHORT).show();
        }
        resolver.registerContentObserver(uri, true, observer);
    }

    /**
     * Fills bulkValues for one block of ids beginning at start, trimming the block at the array
     * end and giving each id play order order_start + start + i. Example: 2500 ids, block 1000,
     * order_start 3 gives blocks of 1000, 1000 and 500 with play orders 3 to 1002, 1003 to 2002
     * and 2003 to 2502; the last block reallocates the array because its length changes.
     */
    private void fillBulkValues(long[] audio_ids, int start, int block_size, int order_start) {
        if (start + block_size > audio_ids.length) {
            block_size = audio_ids.length - start;
        }
        if (bulkValues == null || bulkValues.length != block_size) {
            bulkValues = new ContentValues[block_size];
        }
        for (int i = 0; i < block_size; i++) {
            // Entries kept from an earlier block reuse their ContentValues objects; both keys are
            // overwritten each time.
            if (bulkValues[i] == null) bulkValues[i] = new ContentValues();
            bulkValues[i].put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, Integer.valueOf(order_start + start + i));
            bulkValues[i].put(MediaStore.Audio.Playlists.Members.AUDIO_ID, Long.valueOf(audio_ids[start + i]));
        }
    }

    /**
     * Reads the member _ID of the row at cursor position from and sets that row's PLAY_ORDER to
     * the given value. Returns true only when the provider reports at least one changed row, false
     * when the position does not exist or nothing changed.
     */
    private boolean updatePlayOrder(int from, int to) {
        ContentResolver resolver = context.getContentResolver();
        int playOrderIndex = cursor.getColumnIndex(MediaStore.Audio.Playlists.Members._ID);

        if (cursor.moveToPosition(from)) {
            long playOrder = cursor.getLong(playOrderIndex);
            Uri uri = MediaStore.Audio.Playlists.Members.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY, playlistId);
            ContentValues values = new ContentValues(1);
            values.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, to);
            int count = resolver.update(uri, values,
                    MediaStore.Audio.Playlists.Members._ID + " = ?",
                    new String[]{String.valueOf(playOrder)});
            if (count > 0) {
                return true;
            }
        }
        return false;
    }

    public int addByAlbum(long album_id) {
        return addTracks(getTrackIdsByAlbum(album_id));
    }

    public int addByArtist(long artist_id) {
        return addTracks(getTrackIdsByArtist(artist_id));
    }

    public boolean addTrack(long audio_id) {
        long[] audio_ids = new long[]{audio_id};
        return addTracks(audio_ids) == 1;
    }

    /**
     * Returns the number of rows the provider reports inserted; 0 for the sentinel ids -1 and -2
     * and for a null or empty array.
     */
    public int addTracks(long[] audio_ids) {
        if (playlistId == -1 || playlistId == -2 || audio_ids == null || audio_ids.length == 0) return 0;
        int n = audio_ids.length;

        // Append tracks to playlist: we want to append at the end of the
        // playlist, regardless of any sorting currently set.
        ContentResolver resolver = context.getContentResolver();
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY, playlistId);

        // The append point is the current member count from an unordered, unfiltered query: with 3
        // members the new ids start at play order 3.
        int order_start = 0;
        Cursor playOrder = resolver.query(uri, null, null, null, null);
        if (playOrder != null && playOrder.moveToFirst()) {
            if (playOrder.getCount() > 0) {
                order_start = playOrder.getCount();
            }
        }
        if (playOrder != null) {
            playOrder.close();
        }
        int numinserted = 0;
        int block_size = 1000;
        // Inserts in blocks of at most 1000 rows and sums each block's reported count.
        for (int start = 0; start < n; start += block_size) {
            fillBulkValues(audio_ids, start, block_size, order_start);
            numinserted += resolver.bulkInsert(uri, bulkValues);
        }
        bulkValues = null;
        return numinserted;
    }


    /**
     * Does nothing unless ensureLoaded ran since the last close; afterwards the next read method
     * loads again.
     */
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
     * Ids of music tracks on the album in TRACK order, or null for the sentinel playlists or a
     * missing cursor. The album id is concatenated into the selection rather than bound as an
     * argument.
     */
    public long[] getTrackIdsByAlbum(long album_id) {
        if (playlistId == -1 || playlistId == -2) {
            return null;
        }

        String[] projection = new String[]{MediaStore.Audio.Media._ID};
        String selection = MediaStore.Audio.Media.ALBUM_ID + "=" + album_id +
                " AND " + MediaStore.Audio.Media.IS_MUSIC + "=1";
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection, selection, null, MediaStore.Audio.Media.TRACK);
        if (cursor == null) {
            return null;
        }

        long[] ids;
        try {
            int n = cursor.getCount();
            ids = new long[n];
            cursor.moveToFirst();

            // The projection holds only _ID, so when the cursor has no AUDIO_ID column the
            // fallback picks _ID; one column index then serves the whole loop.
            int columnIndex;
            try {
                columnIndex = cursor
                        .getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.AUDIO_ID);
            } catch (IllegalArgumentException ex) {
                columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
            }

            // Walks exactly getCount rows; an empty result gives an empty array, not null.
            for (int i = 0; i < n; i++) {
                long id = cursor.getLong(columnIndex);
                ids[i] = id;
                cursor.moveToNext();
            }
        } finally {
            cursor.close();
        }

        return ids;
    }

    /**
     * Same steps as getTrackIdsByAlbum, but filtered by artist and ordered by TITLE_KEY.
     */
    public long[] getTrackIdsByArtist(long artist_id) {
        if (playlistId == -1 || playlistId == -2) {
            return null;
        }
        String[] projection = new String[]{MediaStore.Audio.Media._ID};
        String selection = MediaStore.Audio.Media.ARTIST_ID + "=" + artist_id +
                " AND " + MediaStore.Audio.Media.IS_MUSIC + "=1";
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection, selection, null, MediaStore.Audio.Media.TITLE_KEY);
        if (cursor == null) {
            return null;
        }
        long[] ids;
        try {
            int n = cursor.getCount();
            ids = new long[n];
            cursor.moveToFirst();

            int columnIndex;
            try {
                columnIndex = cursor
                        .getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.AUDIO_ID);
            } catch (IllegalArgumentException ex) {
                columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
            }

            for (int i = 0; i < n; i++) {
                long id = cursor.getLong(columnIndex);
                ids[i] = id;
                cursor.moveToNext();
            }
        } finally {
            cursor.close();
        }
        return ids;
    }

    public long getPlaylistId() {
        return playlistId;
    }

    /**
     * Returns the zero-based cursor position of the first matching row, or -2 when not found, when
     * nothing loaded or on a cursor error. The all-tracks view matches on the row _ID, which is
     * the media id; a playlist matches on AUDIO_ID, because there the member _ID names the
     * membership row.
     */
    public int indexOfTrack(long trackId) {
        ensureLoaded();
        if (cursor == null || !cursor.moveToFirst()) return -2;
        try {
            int index = 0;
            if (playlistId == -1) {
                do {
                    if (trackId == cursor.getLong(
                            cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members._ID))) {
                        return index;
                    }
                    index++;
                } while (cursor.moveToNext());
            } else {
                do {
                    if (trackId == cursor.getLong(
                            cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.AUDIO_ID))) {
                        return index;
                    }
                    index++;
                } while (cursor.moveToNext());
            }
        } catch (CursorIndexOutOfBoundsException | IllegalArgumentException | IllegalStateException exception) {
            return -2;
        }
        return -2;
    }

    public String getName() {
        return name;
    }

    /**
     * Builds an AudioTrack from the row at position, or null when out of range or a column is
     * missing. The id passed on is the media id in both views, while the position passed is the
     * cursor position for all tracks but PLAY_ORDER for a playlist.
     */
    public app.playlist.AudioTrack getTrack(int position) {
        ensureLoaded();
        if (cursor == null || !cursor.moveToPosition(position)) {
            return null;
        }
        try {
            if (playlistId == -1) {
                long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members._ID));
                String strUri = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.DATA));
                String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.TITLE));
                String album = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.ALBUM));
                long albumId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.ALBUM_ID));
                String artist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.ARTIST));
                return new app.playlist.AudioTrack(id, Uri.parse(strUri), title, album, albumId, artist, position);
            } else {
                long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.AUDIO_ID));
                String strUri = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.DATA));
                String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.TITLE));
                String album = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.ALBUM));
                long albumId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.ALBUM_ID));
                long playOrder = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.PLAY_ORDER));
                String artist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.ARTIST));
                return new app.playlist.AudioTrack(id, Uri.parse(strUri), title, album, albumId, artist, playOrder);
            }
        } catch (CursorIndexOutOfBoundsException | IllegalArgumentException | IllegalStateException exception) {
            return null;
        }
    }

    public int size() {
        ensureLoaded();
        // A failed query counts as 0 rows.
        return cursor == null ? 0 : cursor.getCount();
    }

    /**
     * Media ids of every row in cursor order, or null rather than an empty array when the cursor
     * is empty or missing.
     */
    public long[] getTrackIds() {
        ensureLoaded();
        if (cursor == null || !cursor.moveToPosition(0)) {
            return null;
        }
        try {
            int index = 0;
            if (playlistId == -1) {
                long[] ids = new long[cursor.getCount()];
                do {
                    long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members._ID));
                    ids[index++] = id;
                } while (cursor.moveToNext());
                return ids;
            }
            long[] ids = new long[cursor.getCount()];
            do {
                long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.AUDIO_ID));
                ids[index++] = id;
            } while (cursor.moveToNext());
            return ids;
        } catch (CursorIndexOutOfBoundsException | IllegalArgumentException | IllegalStateException exception) {
            return null;
        }
    }

    /**
     * from and to are cursor positions, and the cursor must already be loaded by a read method,
     * because this method does not call ensureLoaded.
     */
    public boolean moveTrack(int from, int to) {
        if (playlistId == -1 || playlistId == -2) return false;

        boolean result = false;

        if (from == to) {
            result = true;
        } else {
            // Example with from 1 and to 3: the row at 3 supplies its PLAY_ORDER, say 3, the row
            // at 1 receives it, then rows 2 and 3 receive play orders 1 and 2. With from greater
            // than to, rows shift the other way by one. Positions refer to the cursor as loaded,
            // and result reflects only the last update made.
            int playOrderIndex = cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.PLAY_ORDER);
            if (from < to) {
                cursor.moveToPosition(to);
                int toPlayOrder = cursor.getInt(playOrderIndex);
                result = updatePlayOrder(from, toPlayOrder);
                for (int i = from + 1; i <= to; i++) {
                    result = updatePlayOrder(i, i - 1);
                }
            } else {
                cursor.moveToPosition(to);
                int toPlayOrder = cursor.getInt(playOrderIndex);
                result = updatePlayOrder(from, toPlayOrder);
                for (int i = from - 1; i >= to; i--) {
                    result = updatePlayOrder(i, i + 1);
                }
            }
        }
        return result;
    }

    /**
     * Requeries from scratch and re-registers the observer.
     */
    public void reload() {
        close();
        ensureLoaded();
    }

    // Moves the track to the end of the playlist, then deletes the last entry.
    public boolean removeAt(int position) {
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY, playlistId);
        try {
            // The member row's _ID is read before the move, and the delete targets that row, so
            // the moved track itself is removed. A NoSuchMethodError makes this return false.
            long memberId = cursor.moveToPosition(position)
                    ? cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Playlists.Members._ID)) : -1;
            // The target is the last cursor position; when moveTrack returns false, as for ids -1
            // and -2, nothing is deleted.
            if (moveTrack(position, cursor.getCount() - 1)) {
                ContentResolver resolver = context.getContentResolver();
                int record_removed = resolver.delete(uri,
                        MediaStore.Audio.Playlists.Members._ID + " = ?",
                        new String[]{Long.toString(memberId)});
                return record_removed > 0;
            }
        } catch (NoSuchMethodError error) {
        }
        return false;
    }

    public void setListener(MembersListener listener) {
        this.listener = listener;
    }

    public void setNaturalOrder(boolean natural_order) {
        naturalOrder = natural_order;
        close();
        ensureLoaded();
    }

    /**
     * Runs on the handler thread when the observed URI or a descendant changes; requery refreshes
     * the cursor in place before the listener is told.
     */
    protected class MembersObserver extends ContentObserver {

        public MembersObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            if (cursor != null) cursor.requery();
            if (null != listener) listener.onChanged(PlaylistMembers.this);
        }
    }

    /**
     * Called from MembersObserver after each requery.
     */
    public interface MembersListener {
        void onChanged(PlaylistMembers members);
    }
}
