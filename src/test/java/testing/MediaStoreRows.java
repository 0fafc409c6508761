/*
 * Serves a media store from an in-memory SQLite database. withTracks registers the provider for
 * the "media" authority and fills the audio table. Query, insert, update and delete each map their
 * URI through target to a table and a row filter. Reads of a playlist's members go through a join
 * with audio, while writes go to the plain members table. Each change notifies exactly the URI it
 * was made on.
 */
package testing;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.util.List;

import org.robolectric.Robolectric;

/**
 * For the playlist tests: the device's media store as the playlist screens use it (audio rows, playlists and their
 * members, under the "media" authority), kept in an in-memory database; changes notify the URI they were made on.
 */
public class MediaStoreRows extends ContentProvider {
    /**
     * Used only for reading members: it joins each member row to its audio row, so a members query
     * can select, filter and sort on title, artist or _data too.
     */
    private static final String MEMBERS = "(SELECT m._id AS _id, m.playlist_id AS playlist_id, m.audio_id AS audio_id,"
            + " m.play_order AS play_order, a._data AS _data, a.title AS title, a.album AS album, a.album_id AS album_id,"
            + " a.artist AS artist, a.is_music AS is_music FROM members m JOIN audio a ON a._id = m.audio_id)";
    private SQLiteDatabase db;

    /** Puts the media store on the device with one music track for each title (ids 1, 2, ...). */
    public static void withTracks(String... titles) {
        // Each call registers a new provider whose onCreate makes a new empty database, so tracks
        // from an earlier call are not in the new store.
        MediaStoreRows store = Robolectric.setupContentProvider(MediaStoreRows.class, "media");
        for (int i = 0; i < titles.length; i++) {
            ContentValues row = new ContentValues();
            row.put("_id", i + 1);
            row.put("_data", "/storage/emulated/0/Music/" + titles[i] + ".mp3");
            row.put("title", titles[i]);
            row.put("title_key", titles[i].toLowerCase());
            row.put("album", "Road");
            row.put("album_id", 1);
            row.put("artist", "The Runners");
            row.put("artist_id", 1);
            row.put("track", i + 1);
            row.put("is_music", 1);
            store.db.insert("audio", null, row);
        }
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT, title_key TEXT, album TEXT,"
                + " album_id INTEGER, artist TEXT, artist_id INTEGER, track INTEGER, is_music INTEGER)");
        db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)");
        db.execSQL("CREATE TABLE members (_id INTEGER PRIMARY KEY AUTOINCREMENT, playlist_id INTEGER, audio_id INTEGER,"
                + " play_order INTEGER)");
        return true;
    }

    /** The table a URI names and the rows of it the URI stands for. */
    private static String[] target(Uri uri) {
        // Path segments choose the target: external/audio/playlists/7/members gives the join, the
        // members table and "playlist_id = 7"; external/audio/media/3 gives audio with "_id = 3";
        // three or fewer segments give no row filter. Fewer than three segments throw, and a
        // non-numeric id throws NumberFormatException.
        List<String> path = uri.getPathSegments();
        if (path.size() == 5 && path.get(4).equals("members")) {
            return new String[]{MEMBERS, "members", "playlist_id = " + Long.parseLong(path.get(3))};
        }
        String table = path.get(2).equals("playlists") ? "playlists" : "audio";
        return new String[]{table, table, path.size() > 3 ? "_id = " + Long.parseLong(path.get(3)) : null};
    }

    /**
     * The caller's selection is bracketed so an OR inside it stays within the URI's row filter:
     * "_id = 3" with "a OR b" gives "_id = 3 AND (a OR b)".
     */
    private static String and(String rows, String selection) {
        if (rows == null) return selection;
        return selection == null ? rows : rows + " AND (" + selection + ")";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        String[] t = target(uri);
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(t[0]);
        // Each " COLLATE UNICODE" is cut from the sort order, so "title_key COLLATE UNICODE" sorts
        // as plain "title_key".
        return builder.query(db, projection, and(t[2], selection), args, null, null,
                order == null ? null : order.replace(" COLLATE UNICODE", ""));
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String[] t = target(uri);
        // A member row always takes its playlist id from the URI, replacing any playlist_id the
        // caller put in values.
        if (t[1].equals("members")) values.put("playlist_id", Long.parseLong(uri.getPathSegments().get(3)));
        long id = db.insert(t[1], null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        // db.insert gives -1 when the row is not added, and that -1 is then appended to the URI as
        // the id.
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        String[] t = target(uri);
        int n = db.update(t[1], values, and(t[2], selection), args);
        getContext().getContentResolver().notifyChange(uri, null);
        return n;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        String[] t = target(uri);
        int n = db.delete(t[1], and(t[2], selection), args);
        getContext().getContentResolver().notifyChange(uri, null);
        return n;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
