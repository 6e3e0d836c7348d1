/*
 * Stand-in for the phone's media store (MediaProvider, authority "media"), backed by SQLite.
 * It exists because the host the app runs on in tests (Robolectric) has no media provider.
 */
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.AudioColumns;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class MediaProvider extends ContentProvider {
    public static final String AUTHORITY = MediaStore.AUTHORITY;
    /** Insert-only key of the audio table: the file's embedded art, kept for its album if the album has none yet. */
    public static final String EMBEDDED_ART = "embedded_art";

    private static final int MEDIA = 1, MEDIA_ID = 2, ALBUMS = 3, ALBUM_ID = 4, ARTISTS = 5, ARTIST_ID = 6,
            ARTIST_ALBUMS = 7, GENRES = 8, GENRE_ID = 9, GENRE_MEMBERS = 10, PLAYLISTS = 11, PLAYLIST_ID = 12,
            PLAYLIST_MEMBERS = 13, ALBUMART = 14;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        String[] paths = {"media", "media/#", "albums", "albums/#", "artists", "artists/#", "artists/#/albums",
                "genres", "genres/#", "genres/#/members", "playlists", "playlists/#", "playlists/#/members", "albumart/#"};
        for (int i = 0; i < paths.length; i++) {
            // Any volume name before /audio/ matches here and all volumes share one database,
            // unlike the platform's MediaProvider, which keeps the internal and external volumes
            // in separate databases.
            MATCHER.addURI(AUTHORITY, "*/audio/" + paths[i], i + 1);
        }
    }

    /** The audio table's columns after _id. */
    private static final String[] AUDIO = {"_data TEXT UNIQUE", "_display_name TEXT", "_size INTEGER",
            "mime_type TEXT", "date_added INTEGER", "date_modified INTEGER", "title TEXT", "title_key TEXT",
            "duration INTEGER", "artist TEXT", "artist_id INTEGER", "artist_key TEXT", "album TEXT", "album_id INTEGER",
            "album_key TEXT", "track INTEGER", "year INTEGER", "genre TEXT", "genre_id INTEGER",
            "is_music INTEGER DEFAULT 1", "is_ringtone INTEGER DEFAULT 0", "is_alarm INTEGER DEFAULT 0",
            "is_notification INTEGER DEFAULT 0", "is_podcast INTEGER DEFAULT 0"};
    private static final String[] SCHEMA = {
            "CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT" + audioColumns(true) + ")",
            // Ids for names: songs with equal artist (album, genre) names share one id.
            "CREATE TABLE artists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT UNIQUE)",
            "CREATE TABLE albums (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT UNIQUE)",
            "CREATE TABLE genres (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT UNIQUE)",
            "CREATE TABLE playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, _data TEXT,"
                    + " date_added INTEGER, date_modified INTEGER)",
            "CREATE TABLE playlist_map (_id INTEGER PRIMARY KEY AUTOINCREMENT, playlist_id INTEGER,"
                    + " audio_id INTEGER, play_order INTEGER)",
            // Member rows carry their own _id, then the song's columns.
            "CREATE VIEW playlist_members AS SELECT m._id AS _id, m.audio_id, m.playlist_id, m.play_order"
                    + audioColumns(false) + " FROM playlist_map m JOIN audio ON audio._id = m.audio_id",
            // An album's artist is the artist of its first track.
            "CREATE VIEW album_info AS SELECT a.album_id AS _id, a.album_id, a.album, a.album_key, a.artist,"
                    + " a.artist_id, a.artist_key, s.numsongs, s.minyear, s.maxyear FROM audio a JOIN"
                    + " (SELECT album_id, MIN(_id) AS first, COUNT(*) AS numsongs, MIN(year) AS minyear,"
                    + " MAX(year) AS maxyear FROM audio GROUP BY album_id) s ON a._id = s.first",
            // One row per (album, artist with songs on it): artists/<id>/albums.
            "CREATE VIEW artist_albums AS SELECT album_info.*, c.by_artist, c.n AS numsongs_by_artist FROM album_info"
                    + " JOIN (SELECT album_id AS aid, artist_id AS by_artist, COUNT(*) AS n FROM audio"
                    + " GROUP BY album_id, artist_id) c ON c.aid = album_info._id",
            "CREATE VIEW artist_info AS SELECT artist_id AS _id, artist_id, artist, artist_key,"
                    + " COUNT(DISTINCT album_id) AS number_of_albums, COUNT(*) AS number_of_tracks"
                    + " FROM audio GROUP BY artist_id",
            "CREATE VIEW genre_info AS SELECT genre_id AS _id, genre AS name FROM audio"
                    + " WHERE genre_id IS NOT NULL GROUP BY genre_id",
    };

    private static String audioColumns(boolean typed) {
        StringBuilder sb = new StringBuilder();
        for (String column : AUDIO) {
            sb.append(", ").append(typed ? column : "audio." + column.split(" ")[0]);
        }
        return sb.toString();
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "media-standin.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String sql : SCHEMA) {
                    db.execSQL(sql);
                }
            }

            // The schema has a single version and this does nothing, whereas the platform's
            // provider migrates its tables when its database version changes.
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /** The album's art file (written by insert from EMBEDDED_ART); served as albumart/<albumId>. */
    public File artFile(long albumId) {
        return new File(getContext().getCacheDir(), "albumart/" + albumId);
    }

    private static long id(Uri uri) {
        return uri.getPathSegments().size() > 3 ? Long.parseLong(uri.getPathSegments().get(3)) : -1;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = MATCHER.match(uri);
        String table, where = null, sort;
        switch (match) {
            case MEDIA_ID: where = "_id=?"; // fall through
            case MEDIA: table = "audio"; sort = "title_key"; break;
            case ALBUM_ID: where = "_id=?"; // fall through
            case ALBUMS: table = "album_info"; sort = "album_key"; break;
            case ARTIST_ID: where = "_id=?"; // fall through
            case ARTISTS: table = "artist_info"; sort = "artist_key"; break;
            case ARTIST_ALBUMS: table = "artist_albums"; where = "by_artist=?"; sort = "album_key"; break;
            case GENRE_ID: where = "_id=?"; // fall through
            case GENRES: table = "genre_info"; sort = "name"; break;
            case GENRE_MEMBERS: table = "audio"; where = "genre_id=?"; sort = "title_key"; break;
            case PLAYLIST_ID: where = "_id=?"; // fall through
            case PLAYLISTS: table = "playlists"; sort = "name"; break;
            case PLAYLIST_MEMBERS: table = "playlist_members"; where = "playlist_id=?"; sort = "play_order"; break;
            case ALBUMART: // Picasso asks for the image's orientation before it opens the stream.
                MatrixCursor orientation = new MatrixCursor(new String[]{"orientation"});
                orientation.addRow(new Object[]{0});
                return orientation;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(table);
        Cursor c = qb.query(helper.getReadableDatabase(), projection, DatabaseUtils.concatenateWhere(selection, where),
                args(uri, selectionArgs), null, null, sortOrder != null ? sortOrder : sort);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public String getType(Uri uri) {
        // Only albumart URIs get a type in this stub; the platform's provider also returns cursor
        // types for its table URIs, such as vnd.android.cursor.dir/audio for the media list.
        return MATCHER.match(uri) == ALBUMART ? "image/jpeg" : null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues v = new ContentValues(values);
        long now = System.currentTimeMillis() / 1000, rowId;
        switch (MATCHER.match(uri)) {
            case MEDIA:
                // Album art comes only from this insert-only key, which has no column in the
                // platform's MediaStore; the platform's provider instead extracts art from the
                // audio files themselves.
                byte[] art = v.getAsByteArray(EMBEDDED_ART);
                v.remove(EMBEDDED_ART);
                for (String key : new String[]{AudioColumns.ARTIST, AudioColumns.ALBUM}) {
                    if (!v.containsKey(key)) {
                        v.put(key, MediaStore.UNKNOWN_STRING);
                    }
                }
                if (!v.containsKey(AudioColumns.DATE_ADDED)) {
                    v.put(AudioColumns.DATE_ADDED, now);
                }
                link(db, v);
                rowId = db.insert("audio", null, v);
                if (rowId > 0 && art != null) {
                    saveArt(v.getAsLong(AudioColumns.ALBUM_ID), art);
                }
                break;
            case PLAYLISTS:
                v.put(MediaStore.Audio.Playlists.DATE_ADDED, now);
                v.put(MediaStore.Audio.Playlists.DATE_MODIFIED, now);
                rowId = db.insert("playlists", null, v);
                break;
            case PLAYLIST_MEMBERS:
                v.put(MediaStore.Audio.Playlists.Members.PLAYLIST_ID, id(uri));
                rowId = db.insert("playlist_map", null, v);
                break;
            default:
                throw new UnsupportedOperationException("Cannot insert into " + uri);
        }
        if (rowId <= 0) {
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, rowId);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues v = new ContentValues(values);
        String[] target = target(uri, selection);
        if ("audio".equals(target[0])) {
            link(db, v);
        } else if ("playlists".equals(target[0])) {
            v.put(MediaStore.Audio.Playlists.DATE_MODIFIED, System.currentTimeMillis() / 1000);
        }
        int count = db.update(target[0], v, target[1], args(uri, selectionArgs));
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        String[] target = target(uri, selection);
        String where = target[1] != null ? target[1] : "1";
        String[] args = args(uri, selectionArgs);
        db.beginTransaction();
        try {
            // Deleting a song or a playlist also drops its playlist memberships.
            if ("audio".equals(target[0])) {
                db.delete("playlist_map", "audio_id IN (SELECT _id FROM audio WHERE " + where + ")", args);
            } else if ("playlists".equals(target[0])) {
                db.delete("playlist_map", "playlist_id IN (SELECT _id FROM playlists WHERE " + where + ")", args);
            }
            int count = db.delete(target[0], where, args);
            db.setTransactionSuccessful();
            getContext().getContentResolver().notifyChange(uri, null);
            return count;
        } finally {
            db.endTransaction();
        }
    }

    /** The table a write goes to and its where clause (the caller's selection, and the URI's id). */
    private static String[] target(Uri uri, String selection) {
        switch (MATCHER.match(uri)) {
            case MEDIA: return new String[]{"audio", selection};
            case MEDIA_ID: return new String[]{"audio", DatabaseUtils.concatenateWhere(selection, "_id=?")};
            case PLAYLISTS: return new String[]{"playlists", selection};
            case PLAYLIST_ID: return new String[]{"playlists", DatabaseUtils.concatenateWhere(selection, "_id=?")};
            case PLAYLIST_MEMBERS:
                return new String[]{"playlist_map", DatabaseUtils.concatenateWhere(selection, "playlist_id=?")};
            default: throw new UnsupportedOperationException("Cannot change " + uri);
        }
    }

    /** The caller's selection arguments, then the URI's id where it has one. */
    private static String[] args(Uri uri, String[] selectionArgs) {
        return id(uri) < 0 ? selectionArgs
                : DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{String.valueOf(id(uri))});
    }

    /** Makes title_key, and the ids and keys of artist, album and genre, follow the names being written. */
    private static void link(SQLiteDatabase db, ContentValues v) {
        if (v.containsKey(AudioColumns.TITLE)) {
            v.put(AudioColumns.TITLE_KEY, MediaStore.Audio.keyFor(v.getAsString(AudioColumns.TITLE)));
        }
        link(db, v, AudioColumns.ARTIST, "artists", AudioColumns.ARTIST_ID, AudioColumns.ARTIST_KEY);
        link(db, v, AudioColumns.ALBUM, "albums", AudioColumns.ALBUM_ID, AudioColumns.ALBUM_KEY);
        link(db, v, AudioColumns.GENRE, "genres", AudioColumns.GENRE_ID, null);
    }

    private static void link(SQLiteDatabase db, ContentValues v, String column, String table, String idColumn,
            String keyColumn) {
        if (!v.containsKey(column)) {
            return;
        }
        String name = v.getAsString(column);
        if (name == null || name.trim().isEmpty()) {
            if (keyColumn == null) { // no genre
                v.putNull(column);
                v.putNull(idColumn);
                return;
            }
            name = MediaStore.UNKNOWN_STRING;
            v.put(column, name);
        }
        long id = DatabaseUtils.longForQuery(db, "SELECT IFNULL((SELECT _id FROM " + table + " WHERE name = ?), -1)",
                new String[]{name});
        if (id < 0) {
            ContentValues row = new ContentValues(1);
            row.put("name", name);
            id = db.insert(table, null, row);
        }
        v.put(idColumn, id);
        if (keyColumn != null) {
            v.put(keyColumn, MediaStore.Audio.keyFor(name));
        }
    }

    private void saveArt(long albumId, byte[] art) {
        File file = artFile(albumId);
        if (file.exists()) {
            return;
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(art);
        } catch (IOException e) {
            file.delete();
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (MATCHER.match(uri) != ALBUMART) {
            throw new FileNotFoundException(uri.toString());
        }
        File file = artFile(id(uri));
        if (!file.exists()) {
            throw new FileNotFoundException("No album art for " + uri);
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }
}
