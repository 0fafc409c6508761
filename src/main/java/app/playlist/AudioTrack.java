/*
 * Holds one audio item's media-store fields and builds one from a media id by querying the
 * external audio collection. fromId reads the first row of that query into a new instance, and the
 * getters hand the stored values back; PlaylistMembers also builds instances straight from its own
 * cursor rows.
 */
package app.playlist;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.net.Uri;
import android.provider.MediaStore;

public class AudioTrack {

    private long id;
    private Uri uri;
    private String title;
    private String album;
    private long albumId;
    private String artist;
    /**
     * Position within its list: PlaylistMembers passes the cursor position for the all-tracks view
     * and the PLAY_ORDER value for a playlist, while fromId passes 0.
     */
    private long position;

    public AudioTrack(long id, Uri uri, String title, String album, long albumId, String artist, long position) {
        this.id = id;
        this.uri = uri;
        this.title = title;
        this.album = album;
        this.albumId = albumId;
        this.artist = artist;
        this.position = position;
    }

    /**
     * Returns null when the provider gives no cursor, when the row is missing or not flagged
     * IS_MUSIC=1, or when a column is absent; those cursor exceptions are swallowed and leave
     * result null. The finally block closes the cursor in every case, including the early return.
     */
    public static app.playlist.AudioTrack fromId(Context context, long id) {

        Uri uri = ContentUris.withAppendedId(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
        String[] projection = new String[]{
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.ARTIST};
        String where = MediaStore.Audio.Media.IS_MUSIC + "=1";
        String order = MediaStore.Audio.Media.TITLE + " COLLATE UNICODE";
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, projection, where, null, order);
            app.playlist.AudioTrack result = null;
            if (cursor != null && cursor.moveToPosition(0)) {
                try {
                    id = cursor.getLong(
                            cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));

                    // DATA is parsed as it stands into the track's Uri, so getUri returns that
                    // column's text in Uri form rather than the content Uri built above.
                    String strUri = cursor.getString(
                            cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                    String title = cursor.getString(
                            cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
                    String album = cursor.getString(
                            cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
                    long albumId = cursor.getLong(
                            cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
                    String artist = cursor.getString(
                            cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                    result = new app.playlist.AudioTrack(id, Uri.parse(strUri), title, album, albumId, artist, 0);
                } catch (CursorIndexOutOfBoundsException | IllegalArgumentException | IllegalStateException exception) {
                }
            }
            return result;
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    public long getAlbumId() {
        return albumId;
    }

    public String getArtist() {
        return artist;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public Uri getUri() {
        return uri;
    }
}
