/*
 * Reads audio metadata from the platform MediaStore and turns it into Song, TrackEntry,
 * ArtistEntry, AlbumEntry and GenreEntry objects or plain id arrays, and exposes static shortcuts
 * onto a bound IMusicService. Most list queries pass through querySongs, querySongIds or
 * queryAlbums, which choose a table URI and a selection from whichever id arguments are non-null
 * and then read each row by column index. bindMusicService starts and binds MusicService, and
 * BoundServiceConnection stores the resulting proxy in the shared static musicService. The
 * playback helpers check that field, and the getters among them return a fixed default (0, -1,
 * false, null, "" or an empty array) when it is null or the remote call throws. unbindMusicService
 * clears the field once the last recorded binding is removed.
 */
package us.lanlelin.winmusicmusicplayer.helpers;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.WeakHashMap;

import us.lanlelin.winmusicmusicplayer.IMusicService;
import us.lanlelin.winmusicmusicplayer.MusicService;
import us.lanlelin.winmusicmusicplayer.R;
import us.lanlelin.winmusicmusicplayer.loaders.AllTracksLoader;
import us.lanlelin.winmusicmusicplayer.loaders.RecentTracksLoader;
import us.lanlelin.winmusicmusicplayer.model.AlbumEntry;
import us.lanlelin.winmusicmusicplayer.model.ArtistEntry;
import us.lanlelin.winmusicmusicplayer.model.GenreEntry;
import us.lanlelin.winmusicmusicplayer.model.Song;
import us.lanlelin.winmusicmusicplayer.model.TrackEntry;

public final class MusicUtils
{
    /**
     * Set by BoundServiceConnection when the service connects, and cleared on disconnect or when
     * unbindMusicService removes the last recorded connection; every playback helper below checks
     * it for null before calling through it.
     */
    public static IMusicService musicService = null;
    /**
     * Maps each ContextWrapper made in bindMusicService to its connection so unbindMusicService
     * can find what to unbind. Keys are weakly held, so the ServiceBinding returned to the caller,
     * which references the wrapper, is what keeps an entry from being dropped.
     */
    private static final WeakHashMap<Context, BoundServiceConnection> serviceConnections =
            new WeakHashMap<>();
    /**
     * One shared zero-length array is returned whenever a cursor is null or the service is
     * unbound, so callers receive the same instance each time.
     */
    private static final long[] EMPTY_IDS = new long[0];
    /**
     * These empty lists are shared across calls, so a caller that added to one would change what
     * later failed queries return.
     */
    private static final List<Song> EMPTY_SONGS = new ArrayList<>(0);
    private static final List<TrackEntry> EMPTY_ALBUMS = new ArrayList<>(0);
    private static final List<ArtistEntry> EMPTY_ARTISTS = new ArrayList<>(0);
    private static final List<AlbumEntry> EMPTY_PLAYLISTS = new ArrayList<>(0);
    private static final List<GenreEntry> EMPTY_GENRES = new ArrayList<>(0);
    /**
     * Filled by listMusicFiles in step with its returned list, so fileDescriptions.get(i)
     * describes the i-th returned file; each call clears it first.
     */
    @SuppressWarnings("WeakerAccess")
    public static ArrayList<String> fileDescriptions = new ArrayList<>();
    /**
     * Columns for the media table and genre member rows; querySongs finds each column by name, so
     * the order here does not matter to it.
     */
    private static final String[] SONG_PROJECTION = new String[]{MediaStore
            .Audio.Media._ID, MediaStore.Audio.Media.DISPLAY_NAME,
            MediaStore.Audio.AudioColumns.DURATION, MediaStore.Audio.AudioColumns.ARTIST, MediaStore.Audio.AudioColumns.TITLE,
            MediaStore.Audio.AudioColumns.TRACK, MediaStore.Audio.AudioColumns.DATA, MediaStore.Audio.AudioColumns
            .DATE_ADDED, MediaStore.Audio.AudioColumns.YEAR, MediaStore.Audio.AudioColumns.ALBUM, MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.Media.SIZE, MediaStore
            .Audio.Media.MIME_TYPE, MediaStore.Audio.Media.ARTIST_ID};
    /**
     * Playlist member rows have their own _ID for the membership, so AUDIO_ID is listed to carry
     * the song id, which querySongs reads for playlists.
     */
    private static final String[] SONG_MEMBER_PROJECTION = new String[]{MediaStore
            .Audio.Playlists.Members._ID, MediaStore.Audio.Playlists.Members.AUDIO_ID, MediaStore.Audio.Media.DISPLAY_NAME,
            MediaStore.Audio.AudioColumns.DURATION, MediaStore.Audio.AudioColumns.ARTIST, MediaStore.Audio.AudioColumns.TITLE,
            MediaStore.Audio.AudioColumns.TRACK, MediaStore.Audio.AudioColumns.DATA, MediaStore.Audio.AudioColumns
            .DATE_ADDED, MediaStore.Audio.AudioColumns.YEAR, MediaStore.Audio.AudioColumns.ALBUM, MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.Media.SIZE, MediaStore
            .Audio.Media.MIME_TYPE, MediaStore.Audio.Media.ARTIST_ID};
    private static final String[] PLAYLIST_MEMBER_PROJECTION = new String[]{MediaStore
            .Audio.Playlists.Members._ID, MediaStore.Audio.Playlists.Members.AUDIO_ID, MediaStore.Audio.Playlists.Members.PLAYLIST_ID,
            MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.AudioColumns.DURATION, MediaStore.Audio.AudioColumns.ARTIST,
            MediaStore.Audio.AudioColumns.TITLE, MediaStore.Audio.AudioColumns.TRACK, MediaStore
            .Audio.AudioColumns.DATA, MediaStore.Audio.AudioColumns.DATE_ADDED, MediaStore.Audio.AudioColumns.YEAR, MediaStore.Audio
            .AudioColumns.ALBUM, MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.MIME_TYPE,
            MediaStore.Audio.Media.ARTIST_ID};
    /**
     * Columns for the full album list, used by queryAlbums when no artist id is given.
     */
    @SuppressWarnings("WeakerAccess")
    private static final String[] ALBUM_PROJECTION = new String[]{MediaStore
            .Audio.Albums._ID, MediaStore.Audio.AlbumColumns.ARTIST, MediaStore.Audio.AlbumColumns.ALBUM, MediaStore.Audio.AlbumColumns
            .NUMBER_OF_SONGS};
    /**
     * Columns for one artist's album table; NUMBER_OF_SONGS_FOR_ARTIST feeds setArtistSongCount in
     * queryAlbums.
     */
    @SuppressWarnings("WeakerAccess")
    private static final String[] ARTIST_ALBUM_PROJECTION = new String[]{MediaStore
            .Audio.Albums._ID, MediaStore.Audio.AlbumColumns.ARTIST, MediaStore.Audio.AlbumColumns.ALBUM, MediaStore.Audio
            .AlbumColumns.NUMBER_OF_SONGS, MediaStore.Audio.AlbumColumns.FIRST_YEAR, MediaStore.Audio.AlbumColumns.NUMBER_OF_SONGS_FOR_ARTIST};
    /**
     * Columns for queryPlaylists, which reads the id, name and data path of each playlist.
     */
    private static final String[] PLAYLIST_PROJECTION = new String[] {MediaStore
            .Audio.Playlists.NAME, MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.DATA, MediaStore.Audio.Playlists.DATA};
    /**
     * Columns for getAllArtists; the album and track counts become the entry's count and track
     * count.
     */
    private static final String[] ARTIST_PROJECTION = new String[]{MediaStore
            .Audio.Artists.ARTIST, MediaStore.Audio.Artists._ID, MediaStore.Audio.Artists.NUMBER_OF_ALBUMS, MediaStore.Audio.Artists
            .NUMBER_OF_TRACKS};
    private static final String[] GENRE_PROJECTION = new String[]{MediaStore
            .Audio.Genres.NAME, MediaStore.Audio.Genres._ID};
    public static final String TAG = null;

    /**
     * Looks up one song by media id; the id filter in querySongs is reached because album and
     * artist are passed as null, since querySongs checks those first. Returns null when nothing
     * matches.
     */
    public static Song getSong(Context context, Long songID)
    {
        List<Song> songs = querySongs(context, songID, null,
                null, null, null, null, null);
        if (songs == null || songs.size() == 0)
        {
            return null;
        }

        return songs.get(0);
    }

    @SuppressWarnings("unused")
    public static long[] getSongIds(Context context, String path, String sort)
    {
        return querySongIds(context, null, null,
                null,null, path, sort);
    }

    @SuppressWarnings("unused")
    public static long[] getSongIdsSorted(Context context, String sort)
    {
        return querySongIds(context, null, null,
                null,null, null, sort);
    }

    /**
     * Returns the ids of the song at this path, or of all songs below this folder, ordered by title.
     */
    public static long[] getSongIdsByPathPrefix(Context context, String pathPrefix)
    {
        // Matches the exact path or anything under it: for "/music/rock" this finds
        // "/music/rock/a.mp3" and "/music/rock/live/b.mp3" but not "/music/rockabilly/c.mp3".
        // Because the second argument is a LIKE pattern, any "%" or "_" in the prefix also acts as
        // a wildcard.
        Cursor searchCursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID,
                        MediaStore.Audio.Media.DATA},
                MediaStore.Audio.Media.DATA + " = ? OR " + MediaStore.Audio.Media.DATA + " LIKE ?",
                new String[]{pathPrefix, pathPrefix + "/%"}, MediaStore
                        .Audio.Media.TITLE_KEY);
        // Stays null, not an empty array, when the cursor is null or has no rows, so callers must
        // check for null.
        long[] ret = null;
        if (searchCursor != null)
        {
            if (searchCursor.getCount() != 0)
            {
                if (pathPrefix != null)
                {
                    // Sized from the row count, then filled in TITLE_KEY order as the loop walks
                    // the rows.
                    ret = new long[searchCursor.getCount()];
                    int columnIndex = searchCursor.getColumnIndex(MediaStore.Audio.Media._ID);
                    int i = 0;
                    while (searchCursor.moveToNext())
                    {
                        ret[i] = searchCursor.getLong(columnIndex);
                        i++;
                    }
                }
            }
            searchCursor.close();
        }
        return ret;
    }

    /**
     * The album filter branch of querySongIds is used, with the given sort as the ORDER BY.
     */
    public static long[] getSongIdsByAlbum(Context context, Long albumID, String sort)
    {
        return querySongIds(context, albumID, null,
                null,null, null, sort);
    }

    /**
     * Both ids are bound together, so only songs on that album by that artist are returned.
     */
    public static long[] getSongIdsByAlbumAndArtist(Context context, Long albumID, Long artistID, String sort)
    {
        return querySongIds(context, albumID, artistID,
                null,null, null, sort);
    }

    /**
     * Negative ids are the two built-in lists that getAllPlaylists places first: -1 reads
     * favourites through AllTracksLoader and -2 reads recently added songs through
     * RecentTracksLoader; any other id is a MediaStore playlist. sort is applied only in the
     * MediaStore case.
     */
    public static long[] getSongIdsByPlaylist(Context context, Long playlistID, String sort)
    {
        long[] ret;
        // playlistID is unboxed for this comparison, so a null id throws NullPointerException
        // here.
        if (playlistID == -1L)
        {
            Cursor playlistTracksCursor = AllTracksLoader.queryFavorites(context);
            if (playlistTracksCursor != null)
            {
                // Reads the favourites cursor's "songid" column from its first row onward;
                // getSongIdsFromCursor closes the cursor itself before returning.
                ret = MusicUtils.getSongIdsFromCursor(playlistTracksCursor);
                playlistTracksCursor.close();
            } else
            {
                ret = EMPTY_IDS;
            }
        } else if (playlistID == -2L)
        {
            Cursor playlistTracksCursor = RecentTracksLoader.queryRecentSongs(context);
            if (playlistTracksCursor != null)
            {
                // The recent-songs cursor is read by position, taking column 0 as the song id, so
                // RecentTracksLoader's projection must keep the id first.
                ret = new long[playlistTracksCursor.getCount()];
                for (int i = 0; i < ret.length; i++)
                {
                    // The loop runs exactly getCount times and advances before each read, so it
                    // starts on the first row and never steps past the last one.
                    playlistTracksCursor.moveToNext();
                    ret[i] = playlistTracksCursor.getLong(0);
                }
                playlistTracksCursor.close();
            } else
            {
                ret = EMPTY_IDS;
            }
        } else
        {
            // Real playlists go through the member table for that playlist, where the song id
            // comes from AUDIO_ID.
            ret = querySongIds(context, null, null,
                    playlistID,null, null, sort);
        }

        return ret;
    }

    public static long[] getSongIdsByGenre(Context context, Long genreID, String sort)
    {
        // Genre members are queried without any selection, so every member of the genre is
        // returned in the given order.
        return querySongIds(context, null, null,
                null,genreID, null, sort);
    }

    public static long[] getSongIdsByArtist(Context context, Long artistID, String sort)
    {
        // Filters only on artist id, so songs by that artist on any album are included.
        return querySongIds(context, null, artistID,
                null,null, null, sort);
    }

    /**
     * context must be an Activity or the cast throws ClassCastException. For an activity hosted
     * inside a parent activity the parent is used, so the binding follows the outer activity.
     */
    public static final ServiceBinding bindMusicService(Context context, ServiceConnection callback)
    {
        Activity realActivity = ((Activity)context).getParent();
        if (realActivity == null)
        {
            realActivity = (Activity)context;
        }

        // A new wrapper per call gives each binding its own map key, so two bindings from the same
        // activity are recorded and unbound separately.
        ContextWrapper contextWrapper = new ContextWrapper(realActivity);
        // The service is started before binding, and the bind flags are 0 without
        // BIND_AUTO_CREATE, so the start is what brings the service up; a started service keeps
        // running after its clients unbind until it is stopped.
        contextWrapper.startService(new Intent(contextWrapper, MusicService.class));
        BoundServiceConnection boundServiceConnection = new BoundServiceConnection(callback);
        // The connection is recorded only when binding succeeds; on failure null is returned and
        // nothing is left in the map.
        if (contextWrapper.bindService((new Intent()).setClass(contextWrapper,
                MusicService.class), boundServiceConnection, 0))
        {
            serviceConnections.put(contextWrapper, boundServiceConnection);
            return new ServiceBinding(contextWrapper);
        }
        return null;
    }

    /**
     * Accepts null, and a binding that was already unbound does nothing because the map no longer
     * holds its wrapper.
     */
    public static void unbindMusicService(ServiceBinding binding)
    {
        if (binding != null)
        {
            ContextWrapper contextWrapper = binding.context;
            BoundServiceConnection boundServiceConnection = serviceConnections.remove(contextWrapper);
            if (boundServiceConnection != null)
            {
                contextWrapper.unbindService(boundServiceConnection);
                // The platform does not call onServiceDisconnected on unbind, so the shared proxy
                // is cleared here, but only after the last binding goes, which lets other bound
                // screens keep using it.
                if (serviceConnections.isEmpty())
                {
                    musicService = null;
                }
            }
        }
    }

    /**
     * Copies the "songid" column of every row into an array, starting at the first row, and closes
     * the cursor; a null cursor gives EMPTY_IDS.
     */
    private static long[] getSongIdsFromCursor(Cursor cursor)
    {
        long[] ret;
        if (cursor != null)
        {
            ret = new long[cursor.getCount()];
            cursor.moveToFirst();
            int idColumn = -1;
            try
            {
                idColumn = cursor.getColumnIndexOrThrow("songid");
            } catch (Exception ignored)
            {
            }
            // moveToFirst before the loop and moveToNext after each read mean that for n rows
            // exactly n values are read, in cursor order.
            for (int i = 0; i < ret.length; i++)
            {
                ret[i] = cursor.getLong(idColumn);
                cursor.moveToNext();
            }
            cursor.close();
        } else
        {
            ret = EMPTY_IDS;
        }
        return ret;
    }

    /**
     * Returns 0 for a null path, a null cursor or no match, so 0 serves as "not found"; when
     * several rows share the path only the first is used.
     */
    public static long getSongIdByPath(Context context, String path)
    {
        if (path == null)
        {
            return 0;
        }

        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA},
                MediaStore.Audio.Media.DATA + " = ?", new String[]{path},
                "title_key");

        long id = 0;
        if (cursor != null && cursor.getCount() != 0)
        {
            cursor.moveToFirst();
            int idColumnIndex = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
            id = cursor.getLong(idColumnIndex);
        }
        if (cursor != null)
            cursor.close();

        return id;
    }

    /**
     * The only song-object reader here. The first matching filter wins, in this order: album and
     * artist, album, song id, artist, then exact path (only when neither playlist nor genre is
     * set). The sort comes from Settings2 except for the path lookup, which sorts by TITLE_KEY.
     * Rows are turned into Song objects whose album art URI is built from the album id.
     */
    private static List<Song> querySongs(Context context, Long songID, Long albumID,
                                         Long artistID, Long playlistID, Long genreID,
                                         String songPath,
                                         Uri contentUri)
    {
        /* used for determining sort order */
        String sortOrder = Settings2.getSongSortOrder();
         /*
         * If a contentUri was specified, use that content uri. Otherwise query
         * the external media store.
         */
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // contentUri replaces the media table only in the last branch below; playlist and genre
        // queries build their own URIs.
        if (contentUri != null)
        {
            uri = contentUri;
        }

        String[] whereVal = null;

        String whereClause = null;

        // Example: songID=5 with artistID=7 skips the first two branches and reaches the song-id
        // branch, giving "_id = ?" with "5"; the artist id is ignored because the song id is
        // checked first.
        if (albumID != null && artistID != null)
        {
            whereClause = MediaStore.Audio.Media.ALBUM_ID + " = ? AND " + MediaStore.Audio.Media.ARTIST_ID + " = ?";
            whereVal = new String[]{albumID.toString(), artistID.toString()};
        } else if (albumID != null)
        {
            whereClause = MediaStore.Audio.Media.ALBUM_ID + " = ?";
            whereVal = new String[]{albumID.toString()};
        }else if (songID != null)
        {
            whereClause = MediaStore.Audio.Media._ID + " = ?";
            whereVal = new String[]{songID.toString()};
        }else if (artistID != null)
        {
            whereClause = MediaStore.Audio.Media.ARTIST_ID + " = ?";
            whereVal = new String[]{artistID.toString()};
        }else if (playlistID == null && genreID == null && songPath != null)
        {
            // An exact DATA match; this branch is skipped whenever any id above is set or a
            // playlist or genre is requested.
            whereClause = MediaStore.Audio.Media.DATA + "=?";
            whereVal = new String[]{songPath};
            // Path lookups ignore the configured sort and order by title key.
            sortOrder = MediaStore.Audio.Media.TITLE_KEY;
        }

        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor;
        // In a playlist the where clause built above still applies, such as an album filter inside
        // the playlist, while the genre branch below drops it and returns every member of the
        // genre.
        if (playlistID != null)
        {
            Uri playlistUri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistID);
            // run the query
            cursor = contentResolver.query(playlistUri, SONG_MEMBER_PROJECTION,
                    whereClause, whereVal, sortOrder);
        } else if (genreID != null)
        {
            Uri genreMembersUri = MediaStore.Audio.Genres.Members.getContentUri("external", genreID);
            // run the query
            cursor = contentResolver.query(genreMembersUri, SONG_PROJECTION,
                    null, null, sortOrder);
        } else
        {
            // run the query
            cursor = contentResolver.query(uri, SONG_PROJECTION,
                    whereClause, whereVal, sortOrder);
        }

        if (cursor != null)
        {
            int idColumnIndex;
            // Playlist member rows use _ID for the membership row, so the song id is taken from
            // AUDIO_ID; other tables use _ID directly.
            if (playlistID != null)
            {
                idColumnIndex = cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.AUDIO_ID);
            } else
            {
                idColumnIndex = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
            }

            int artistColumnIndex = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST);
            int titleColumnIndex = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.TITLE);
            int trackColumnIndex = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.TRACK);
            int durationColumnIndex = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DURATION);
            int displayNameColumnIndex= cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME);
            int  dataColumnIndex= cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DATA);
            int  albumColumnIndex= cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM);
            int  albumIdColumnIndex= cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
            int mimeTypeColumnIndex = cursor.getColumnIndex(MediaStore.Audio.Media.MIME_TYPE);
            int sizeColumnIndex = cursor.getColumnIndex(MediaStore.Audio.Media.SIZE);
            int artistIdColumnIndex = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID);

            // The row count is only a capacity hint; the loop adds one Song per row.
            List<Song> ret = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext())
            {
                Song entry = new Song(cursor.getLong(idColumnIndex));
                entry.setTitle(cursor.getString(titleColumnIndex));
                entry.setArtist(cursor.getString(artistColumnIndex));
                // Duration and track number are read as ints, while size is kept as the column's
                // string form.
                entry.setDuration(cursor.getInt(durationColumnIndex));
                entry.setTrackNumber(cursor.getInt(trackColumnIndex));
                entry.setPath(cursor.getString(dataColumnIndex));
                entry.setDisplayName(cursor.getString(displayNameColumnIndex));
                entry.setAlbum(cursor.getString(albumColumnIndex));
                entry.setAlbumId(cursor.getLong(albumIdColumnIndex));
                entry.setMimeType(cursor.getString(mimeTypeColumnIndex));
                entry.setSize(cursor.getString(sizeColumnIndex));
                entry.setArtistId(cursor.getLong(artistIdColumnIndex));
                Uri baseContentUri = Uri.parse("content://media/external/audio/albumart");
                entry.setAlbumArtUri(ContentUris.withAppendedId( baseContentUri, entry.getAlbumId()).toString());
                ret.add(entry);
            }
            cursor.close();
            // An empty list is returned as is when no rows match, so wrappers such as getAllSongs
            // test its size.
            return ret;
        }
        return EMPTY_SONGS;
    }

    /**
     * Id-only counterpart of querySongs, with no song-id or content-URI option. Filters are album
     * and artist, album alone, or artist alone; if none is set, path is used as the whole
     * selection text. The result is an array of ids in the given sort order.
     */
    private static long[] querySongIds(Context context, Long albumID,
                                       Long artistID,
                                       Long playlistID, Long genreID,
                                       String path,
                                       String sortOrder)
    {
        String selection = null;
        String[] selectionArgs = null;
        // Initialize the cursor
        Cursor cursor;
        // Initialize the list of songIds to an empty array
        long[] ret = EMPTY_IDS;

        String [] projection = {
                MediaStore.Audio.Media._ID, MediaStore.Audio.AudioColumns.TRACK,
                MediaStore.Audio.AudioColumns.DATA, MediaStore.Audio.AudioColumns
                .DATE_ADDED,
                MediaStore.Audio.AudioColumns.YEAR, MediaStore.Audio.AudioColumns.ALBUM,
                MediaStore.Audio.AudioColumns.DURATION, MediaStore.Audio.AudioColumns
                .ARTIST
        };
        // Same shape as projection but with AUDIO_ID in the first slot, so a playlist query still
        // returns song ids rather than membership ids.
        String[] projectionPlayList = {
                MediaStore.Audio.Playlists.Members.AUDIO_ID, MediaStore.Audio.AudioColumns.TRACK,
                MediaStore.Audio.AudioColumns.DATA, MediaStore.Audio.AudioColumns
                .DATE_ADDED,
                MediaStore.Audio.AudioColumns.YEAR, MediaStore.Audio.AudioColumns.ALBUM,
                MediaStore.Audio.AudioColumns.DURATION, MediaStore.Audio.AudioColumns
                .ARTIST
        };

        // path becomes the raw WHERE text with no arguments; any id filter below overwrites it, so
        // with both path and albumID set only the album filter applies.
        if (path != null)
        {
            selection = path;
        }

        if (albumID != null && artistID != null)
        {
            selection = MediaStore.Audio.Media.ALBUM_ID + " = ?" + " AND " + MediaStore.Audio.Media.ARTIST_ID +" = ?";
            selectionArgs = new String[]{albumID.toString(), artistID.toString()};
        } else if (albumID != null)
        {
            selection = MediaStore.Audio.Media.ALBUM_ID + " = ?";
            selectionArgs = new String[]{albumID.toString()};
        }else if (artistID != null)
        {
            selection = MediaStore.Audio.Media.ARTIST_ID + " = ?";
            selectionArgs = new String[]{artistID.toString()};
        }

        ContentResolver contentResolver = context.getContentResolver();
        // As in querySongs, a playlist query keeps the selection while the genre query drops it.
        if (playlistID != null)
        {
            Uri playlistUri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistID);
            // run the query
            cursor = contentResolver.query(playlistUri, projectionPlayList,
                    selection, selectionArgs, sortOrder);
        }else if (genreID != null)
        {
            Uri genreMembersUri = MediaStore.Audio.Genres.Members.getContentUri("external", genreID);
             // run the query
             cursor = contentResolver.query(genreMembersUri, projection,
                            null, null, sortOrder);
        }else
            {
                Uri mediaStoreUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                // run the query
                cursor = contentResolver.query(mediaStoreUri,
                projection, selection, selectionArgs, sortOrder);
            }
        if (cursor != null)
        {
            int idColumnIndex;
            if (playlistID != null)
            {
                idColumnIndex = cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.AUDIO_ID);
            } else
            {
                idColumnIndex = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
            }
            // Sized from the row count and filled in cursor order; a null cursor leaves ret as
            // EMPTY_IDS.
            ret = new long[cursor.getCount()];
            int i = 0;
            while (cursor.moveToNext())
            {
                ret[i] = cursor.getLong(idColumnIndex);
                i++;
            }
            cursor.close();
        }
        return ret;
    }

    /**
     * Wraps one song's id in a one-element array.
     */
    public static long[] songToIds(Song song)
    {
        long[] ret = new long[1];
        ret[0] = song.getId();
        return ret;
    }

    /**
     * Copies ids in list order, so index i of the array matches songs.get(i).
     */
    public static long[] songsToIds(List<Song> songs)
    {
        long[] ret = new long[songs.size()];
        int i = 0;
        for (Song song : songs)
        {
            ret[i] = song.getId();
            i++;
        }
        return ret;
    }

    /**
     * Unlike the other list getters, this returns null instead of an empty list when the library
     * has no songs.
     */
    public static List<Song> getAllSongs(Context context)
    {
        List<Song> ret = querySongs(context, null, null,
                null, null, null, null, null);
        if (ret.size() == 0)
        {
            return null;
        }
        return ret;
    }

    public static List<Song> getSongsByAlbum(Context context, Long albumID)
    {
        // Filters by album id with the configured song sort order.
        return querySongs(context, null, albumID,
                null, null, null, null, null);
    }

    public static List<Song> getSongsByAlbumAndArtist(Context context, Long albumID, Long artistID)
    {
        // Filters on both ids, so an album shared by several artists yields only this artist's
        // tracks.
        return querySongs(context, null, albumID,
                artistID, null, null, null, null);
    }

    public static List<Song> getSongsByPlaylist(Context context, Long playlistID)
    {
        // Reads the playlist's member table, taking each song id from AUDIO_ID.
        return querySongs(context, null, null,
                null, playlistID, null, null, null);
    }

    public static List<Song> getSongsByGenre(Context context, Long genreID)
    {
        // Returns every member of the genre, since querySongs passes no selection for genres.
        return querySongs(context, null, null,
                null, null, genreID, null, null);
    }

    public static List<Song> getSongsByArtist(Context context, Long artistID)
    {
        return querySongs(context, null, null,
                artistID, null, null, null, null);
    }

    /**
     * Matches DATA exactly and returns the first row, or null when none matches.
     */
    public static Song getSongByPath(Context context, String path)
    {
        List<Song> songs = querySongs(context, null, null,
                null, null, null, path, null);

        if (songs.size() > 0)
        {
            return songs.get(0);
        }
        return null;
    }

    @SuppressWarnings("unused")
    public static Song getSongByUri(Context context, Uri uri)
    {
        List<Song> songs = querySongs(context, null, null,
                null, null, null, null, uri);

        if (songs.size() > 0)
        {
            return songs.get(0);
        }
        return null;
    }

    /**
     * With an artist id it queries that artist's album table, which is already limited to the
     * artist, so the selection built above is not passed; without one it reads all albums with a
     * null selection. The sort comes from Settings2, and each row becomes a TrackEntry with an
     * album art URI built from its id.
     */
    private static List<TrackEntry> queryAlbums(Context context, Long artistID)
    {
        String sortOrder = Settings2.getAlbumSortOrder();
        String selection = null;
        String[] selectionArgs = null;
        if (artistID != null)
        {
            selection = MediaStore.Audio.Media.ARTIST_ID + " = ?";
            selectionArgs = new String[]{artistID.toString()};
        }

        final ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor;
        if (artistID != null)
        {
            Uri artistAlbumsUri = MediaStore.Audio.Artists.Albums.getContentUri("external", artistID);
            cursor = contentResolver.query(artistAlbumsUri, ARTIST_ALBUM_PROJECTION,
                    null, null, sortOrder);
        } else
        {
            Uri uri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
            cursor = contentResolver.query(uri, ALBUM_PROJECTION, selection,
                    selectionArgs, sortOrder);
        }

        if (cursor != null)
        {
            // Media._ID and Albums._ID are the same "_id" column name, so this finds the album id
            // in either projection.
            int idColumnIndex = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
            int artistColumnIndex = cursor.getColumnIndex(MediaStore.Audio.AlbumColumns.ARTIST);
            int albumColumnIndex = cursor.getColumnIndex(MediaStore.Audio.AlbumColumns.ALBUM);
            int numSongsColumnIndex = cursor.getColumnIndex(MediaStore.Audio.AlbumColumns.NUMBER_OF_SONGS);
            // Left at 0 and read only in the artist branch, where the per-artist column exists.
            int numSongsForArtistColumnIndex=0;
            if (artistID != null)
            {
                numSongsForArtistColumnIndex = cursor.getColumnIndex(MediaStore.Audio.AlbumColumns.NUMBER_OF_SONGS_FOR_ARTIST);
            }

            List<TrackEntry> ret = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext())
            {
                TrackEntry entry = new TrackEntry(cursor.getLong(idColumnIndex));
                entry.setArtist(cursor.getString(artistColumnIndex));
                entry.setAlbum(cursor.getString(albumColumnIndex));
                entry.setSongCount(cursor.getInt(numSongsColumnIndex));
                if (artistID != null)
                {
                    entry.setArtistSongCount(cursor.getInt(numSongsForArtistColumnIndex));
                }
                Uri baseContentUri = Uri.parse("content://media/external/audio/albumart");
                // Same art URI scheme as querySongs, keyed here by the album's own id.
                entry.setArtUri(ContentUris.withAppendedId( baseContentUri, entry.getId()).toString());
                ret.add(entry);
            }
            cursor.close();
            return ret;
        }
        return EMPTY_ALBUMS;
    }

    public static List<TrackEntry> getAllAlbums(Context context)
    {
        return queryAlbums(context, null);
    }

    public static List<TrackEntry> getAlbumsByArtist(Context context, Long artistID)
    {
        return queryAlbums(context, artistID);
    }

    /**
     * Exact match on artist name against the artists table; Media.ARTIST names the same "artist"
     * column. Returns 0 when nothing matches or the cursor is null.
     */
    public static long getArtistIdByName(Activity activity, String name)
    {
        String selectionString = MediaStore.Audio.Media.ARTIST + " = ?";
        String[] selectionArgs = new String[]{name};
        String[] projection = new String[]{MediaStore.Audio.Artists._ID};

        Cursor cursor = activity.getContentResolver().query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI
                , projection, selectionString, selectionArgs, null);
        long id = 0;
        if (cursor != null && cursor.getCount() != 0)
        {
            cursor.moveToFirst();
            int idColumnIndex = cursor.getColumnIndex(MediaStore.Audio.Artists._ID);
            id = cursor.getLong(idColumnIndex);
        }
        if (cursor != null)
            cursor.close();
        return id;
    }

    /**
     * All artists in Settings2's artist sort order; each entry's count is its album count and its
     * track count is its number of tracks. A null cursor gives EMPTY_ARTISTS.
     */
    public static List<ArtistEntry> getAllArtists(Context context)
    {
        String sortOrder = Settings2.getArtistSortOrder();

        final ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
                ARTIST_PROJECTION, null, null, sortOrder);

        if (cursor != null)
        {
            int idColumnIndex = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
            int titleColumnIndex = cursor.getColumnIndex(MediaStore.Audio.Artists.ARTIST);
            int albumsColumnIndex = cursor.getColumnIndex(MediaStore.Audio.Artists.NUMBER_OF_ALBUMS);
            int tracksColumnIndex = cursor.getColumnIndex(MediaStore.Audio.Artists.NUMBER_OF_TRACKS);

            List<ArtistEntry> ret = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext())
            {
                ArtistEntry entry = new ArtistEntry(cursor.getLong(idColumnIndex));
                entry.setName(cursor.getString(titleColumnIndex));
                entry.setCount(cursor.getInt(albumsColumnIndex));
                entry.setTrackCount(cursor.getInt(tracksColumnIndex));
                ret.add(entry);
            }
            cursor.close();
            return ret;
        }
        return EMPTY_ARTISTS;
    }

    /**
     * The list starts with two built-in entries with ids -1 (favourites) and -2 (last added),
     * which getSongIdsByPlaylist recognises, followed by MediaStore playlists sorted by name.
     */
    public static List<AlbumEntry> getAllPlaylists(Context context)
    {
        Resources resources = context.getResources();
        List<AlbumEntry> ret = new ArrayList<>();

        AlbumEntry playlist = new AlbumEntry(-1L);
        playlist.setName(resources.getString(R.string.playlist_favorites));
        ret.add(playlist);
        playlist = new AlbumEntry(-2L);
        playlist.setName(resources.getString(R.string.playlist_last_added));
        ret.add(playlist);

        ret.addAll(queryPlaylists(context));
        if (ret.size() == 0)
        {
            return null;
        }
        return ret;
    }

    /**
     * Only MediaStore playlists, without the two built-ins; returns null when there are none.
     */
    public static List<AlbumEntry> getUserPlaylists(Context context)
    {
        List<AlbumEntry> ret = queryPlaylists(context);
        if (ret.size() == 0)
        {
            return null;
        }
        return ret;
    }

    /**
     * Returns one AlbumEntry per playlist, sorted by name, with a track count obtained by one
     * extra member query per playlist, so the cost grows with the number of playlists.
     */
    private static List<AlbumEntry> queryPlaylists(Context context)
    {
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                PLAYLIST_PROJECTION, null, null, MediaStore.Audio.Playlists.NAME);

        if (cursor != null)
        {
            int idColumnIndex = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
            int titleColumnIndex = cursor.getColumnIndex(MediaStore.Audio.PlaylistsColumns.NAME);
            int dataColumnIndex = cursor.getColumnIndex(MediaStore.Audio.PlaylistsColumns.DATA);

            List<AlbumEntry> ret = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext())
            {
                AlbumEntry entry = new AlbumEntry(cursor.getLong(idColumnIndex));
                entry.setName(cursor.getString(titleColumnIndex));
                entry.setPath(cursor.getString(dataColumnIndex));
                // Only the row count of this member query is used; one column is requested to keep
                // the query small.
                Cursor trackCursor = resolver.query(MediaStore.Audio.Playlists.Members.getContentUri("external", cursor.getLong(idColumnIndex)),
                        new String[]{MediaStore.Audio.Media.DISPLAY_NAME},
                        null, null, MediaStore.Audio.Media.TITLE_KEY);
                entry.setCount(trackCursor.getCount());
                ret.add(entry);
                trackCursor.close();
            }
            cursor.close();
            return ret;
        }
        return EMPTY_PLAYLISTS;
    }

    /**
     * Genres sorted by name, each counted through its member table; a member query that returns
     * null counts as 0.
     */
    public static List<GenreEntry> getAllGenres(Context context)
    {
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI,
                GENRE_PROJECTION, null, null, MediaStore.Audio.Genres.NAME);

        if (cursor != null)
        {
            int idColumnIndex = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
            int titleColumnIndex = cursor.getColumnIndex(MediaStore.Audio.GenresColumns.NAME);

            List<GenreEntry> ret = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext())
            {
                GenreEntry entry = new GenreEntry(cursor.getLong(idColumnIndex));
                entry.setName(cursor.getString(titleColumnIndex));
                Cursor trackCursor = resolver.query(MediaStore.Audio.Genres.Members.getContentUri("external", cursor.getLong(idColumnIndex)),
                        new String[]{MediaStore.Audio.Media.DISPLAY_NAME},
                        null, null, null);
                if (trackCursor != null)
                {
                    entry.setCount(trackCursor.getCount());
                } else
                {
                    entry.setCount(0);
                }
                ret.add(entry);
                if (trackCursor != null)
                {
                    trackCursor.close();
                }
            }
            cursor.close();
            return ret;
        }
        return EMPTY_GENRES;
    }

    /**
     * Tells MusicService which ids are being deleted through a broadcast, then deletes each file
     * from disk, shows a toast and notifies media observers. Example: ids 3, 8 and 15 produce the
     * extra "_id IN (3,8,15)".
     */
    public static void deleteSongs(Context context, List<Song> trackList)
    {
        StringBuilder where = new StringBuilder();
        where.append(MediaStore.Audio.Media._ID + " IN (");
        for (int i = 0; i < trackList.size(); i++)
        {
            where.append(trackList.get(i).getId());
            // A comma goes after every id except the last; an empty list yields "_id IN ()".
            if (i < (trackList.size() - 1))
            {
                where.append(",");
            }
        }
        where.append(")");

        // The selection text travels in the "ids" extra of a "MusicService.DELETE_SONGS"
        // broadcast, so the receiver gets a ready-made IN clause.
        Intent intent = new Intent("MusicService.DELETE_SONGS");
        intent.putExtra("ids", where.toString());
        context.sendBroadcast(intent);

        File f;
        for (Song song : trackList)
        {
            // Each song's file is removed from disk independently. A failure is logged or skipped,
            // and the remaining songs are still processed. Songs listed without a path (favourites,
            // recently added, the queue) are looked up by id.
            Song stored = song.getPath() != null ? song : getSong(context, song.getId());
            // Songs whose id no longer resolves to a stored row are skipped.
            if (stored == null) continue;
            f = new File(stored.getPath());
            try
            {
                // File.delete reports failure by returning false, which is logged; a
                // SecurityException is swallowed so the loop goes on.
                if (!f.delete())
                {
                    Log.e("MusicUtils", "Failed to delete file " + song.getPath());
                }
            } catch (SecurityException ignored)
            {
            }
        }

        // The count shown is the size of the list passed in.
        Toast.makeText(context, trackList.size() + " file deleted successfully", Toast.LENGTH_LONG).show();

        // Notifies observers of the media root so that lists built from MediaStore queries can
        // reload.
        context.getContentResolver().notifyChange(Uri.parse("content://media"), null);
    }

    /**
     * Raw Comparator that casts both arguments to File, so it only works on File arrays; names
     * compare without case, so "a.mp3" sorts before "B.mp3".
     */
    public static final class FileNameComparator implements Comparator
    {
        @Override
        public int compare(Object o1, Object o2)
        {
            File file1 = (File) o1;
            File file2 = (File) o2;
            return file1.getName().compareToIgnoreCase(file2.getName());
        }
    }

    @SuppressWarnings("unused")
    public static ArrayList<File> listMusicFiles(File root, Context context) {
        // listFiles returns null when root is not a readable directory, which leaves the returned
        // list empty.
        File[] files = root.listFiles();
        int count = 0;
        // Cleared before anything else, so descriptions from an earlier call never mix with this
        // one's.
        fileDescriptions.clear();
        ArrayList<File> list = new ArrayList<>();
        if (files != null && files.length > 0) {
            Arrays.sort(files, new FileNameComparator());
            for (int i = 0; i < files.length; i++) {
                if (!files[i].isHidden() && files[i].canRead()) {
                    if (files[i].isDirectory()) {
                        // count the media store songs below this folder
                        String parent = files[i].getAbsolutePath();
                        // Every song anywhere below this folder counts, not only its direct
                        // children.
                        String[] selectionArgs = {parent + "/%"};
                        String[] projectionArgs = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA};
                        // One MediaStore query per subfolder, counting song rows whose path starts
                        // with the folder path plus a slash.
                        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                projectionArgs,
                                MediaStore.Audio.Media.DATA + " LIKE ?",
                                selectionArgs, null);
                        if (cursor == null) {
                            count = 0;
                        } else if (parent == null) {
                            cursor.close();
                            count = 0;
                        } else {
                            count = cursor.getCount();
                            cursor.close();
                        }
                    } else if (files[i].getName().toLowerCase().endsWith(".mp3") || files[i].getName().toLowerCase().endsWith(".wav")) {
                        // Plain files are counted by extension, not by MediaStore, so "Song.MP3"
                        // counts as 1 even when MediaStore does not list it.
                        count = 1;
                    } else {
                        count = 0;
                    }
                    // Entries with a count of 0 are dropped, so a folder of only unsupported files
                    // does not appear.
                    if (count > 0) {
                        list.add(files[i]);
                        // Files get their size text, folders their song count, keeping one
                        // description per kept entry.
                        if (files[i].isFile()) {
                            fileDescriptions.add(FormatUtils.formatFileSize(files[i].length()));
                        } else if (count == 1) {
                            fileDescriptions.add(count + " Song");
                        } else {
                            fileDescriptions.add(count + " Songs");
                        }
                    }
                }
            }
        }
        return list;
    }

    /**
     * Stores the service proxy in the shared musicService and then forwards each callback to the
     * caller's connection, which may be null.
     */
    public static final class BoundServiceConnection implements ServiceConnection
    {
        private final ServiceConnection wrappedConnection;
        public BoundServiceConnection(ServiceConnection wrappedConnection)
        {
            this.wrappedConnection = wrappedConnection;
        }

        @Override
        public final void onServiceConnected(ComponentName className, IBinder service)
        {
            Log.d(MusicUtils.TAG, "AudioPlayerServiceConnection: Service connected");
            // The proxy is stored before the wrapped callback runs, so that callback can already
            // use the MusicUtils helpers.
            musicService = IMusicService.MusicServiceStub.asInterface(service);
            if (wrappedConnection != null)
            {
                wrappedConnection.onServiceConnected(className, service);
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName className)
        {
            Log.d(MusicUtils.TAG, "AudioPlayerServiceConnection: Service disconnected");
            // Cleared before forwarding, so during the wrapped callback the helpers already return
            // their unbound defaults.
            musicService = null;
            if (wrappedConnection != null)
            {
                wrappedConnection.onServiceDisconnected(className);
            }
        }
    }

    /**
     * Returns null when there is no resolver or the provider throws UnsupportedOperationException;
     * any other exception still reaches the caller.
     */
    public static Cursor safeQuery(Context context, Uri uri, String[] projection, String selection,
                                    String[] selectionArgs, String sortOrder)
    {
        Cursor c = null;
        ContentResolver resolver;
        try
        {
            resolver = context.getContentResolver();
            if (resolver == null)
            {
                return null;
            }
            c = resolver.query(uri, projection, selection, selectionArgs, sortOrder);
        } catch (UnsupportedOperationException e)
        {
        }
        return c;
    }

    /**
     * Looks up the platform's "status_bar_height" dimension by name; getIdentifier returns 0 when
     * it is absent, which leaves the height at 0.
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Token from bindMusicService; its wrapper is the key unbindMusicService uses to find and
     * remove the connection.
     */
    public static final class ServiceBinding
    {
        public ContextWrapper context;
        public ServiceBinding(ContextWrapper context)
        {
            this.context = context;
        }
    }

    /**
     * -1 means no album and gives null without a query; otherwise the album's song count is
     * returned as a string, or null when no row exists.
     */
    public static final String getAlbumSongCount(Context context, long albumId)
    {
        String ret = null;
        if (albumId != -1)
        {
            final ContentResolver resolver = context.getContentResolver();
            final Uri albumUri = ContentUris.withAppendedId(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, albumId);
            final Cursor cursor = resolver.query(albumUri,
                    new String[]{
                            MediaStore.Audio.Albums.NUMBER_OF_SONGS}, null, null, null);
            if (cursor != null)
            {
                // On an empty cursor moveToFirst fails and isAfterLast is true, so the read is
                // skipped and ret stays null.
                cursor.moveToFirst();
                if (!cursor.isAfterLast())
                {
                    ret = cursor.getString(0);
                }
                cursor.close();
            }
        }
        return ret;
    }

    /**
     * Same lookup pattern as getAlbumSongCount, reading the album's FIRST_YEAR column as a string.
     */
    public static final String getAlbumMinYear(Context context, long albumId)
    {
        String ret = null;
        if (albumId != -1)
        {
            final ContentResolver resolver = context.getContentResolver();
            final Uri albumUri = ContentUris.withAppendedId(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, albumId);
            final Cursor cursor = resolver.query(albumUri,
                    new String[]{
                            MediaStore.Audio.AlbumColumns.FIRST_YEAR}, null, null, null);
            if (cursor != null)
            {
                cursor.moveToFirst();
                if (!cursor.isAfterLast())
                {
                    ret = cursor.getString(0);
                }
                cursor.close();
            }
        }
        return ret;
    }

    /**
     * When unbound or on a remote failure, the audio id is reported as 0.
     */
    public static long getAudioId()
    {
        long ret = 0;
        if (musicService != null)
        {
            try
            {
                ret = musicService.getAudioId();
            } catch (RemoteException ignored)
            {
            }
        }
        return ret;
    }

    /**
     * Returns null when unbound or when the remote call fails.
     */
    public static final String getCurrentPath()
    {
        try
        {
            if (musicService != null)
            {
                return musicService.getCurrentPath();
            }
        } catch (RemoteException ignored)
        {
        }
        return null;
    }

    /**
     * Does nothing when unbound; a RemoteException is swallowed.
     */
    public static void toggleFavorite()
    {
        try
        {
            if (musicService != null)
            {
                musicService.toggleFavorite();
            }
        } catch (RemoteException ignored)
        {
        }
    }

    /**
     * Reports false when unbound, which a caller cannot tell apart from a playing track.
     */
    public static final boolean isPaused()
    {
        try
        {
            if (musicService != null)
            {
                return musicService.isPaused();
            }
        } catch (RemoteException ignored)
        {
        }
        return false;
    }

    public static void playNext()
    {
        try
        {
            if (musicService != null)
            {
                musicService.next();
            }
        } catch (RemoteException ignored)
        {
        }
    }

    /**
     * Catches any Exception, not only RemoteException, so runtime errors from the service call are
     * also swallowed.
     */
    public static void playPrevious()
    {
        try
        {
            if (musicService != null)
            {
                musicService.skipBack();
            }
        } catch (Exception ignored)
        {
        }
    }

    /**
     * Needs two remote calls, so the state read by isPlaying may change before pause or play runs;
     * any exception is swallowed.
     */
    public static void togglePlayback()
    {
        try
        {
            if (musicService != null)
            {
                // Pauses when playing, and otherwise resumes through play().
                if (musicService.isPlaying())
                {
                    musicService.pause();
                } else
                {
                    musicService.play();
                }
            }
        } catch (Exception ignored)
        {
        }
    }

    public static final boolean isPlaying()
    {
        if (musicService != null)
        {
            try
            {
                return musicService.isPlaying();
            } catch (RemoteException ignored)
            {
            }
        }
        return false;
    }

    /**
     * 0 is the unbound default and is also the mode toggleShuffle flips from.
     */
    public static final int getShuffleMode()
    {
        if (musicService != null)
        {
            try
            {
                return musicService.getShuffleMode();
            } catch (RemoteException ignored)
            {
            }
        }
        return 0;
    }

    /**
     * 0 is the unbound default; nextRepeatMode cycles this value through 0, 1 and 2.
     */
    public static final int getRepeatMode()
    {
        if (musicService != null)
        {
            try
            {
                return musicService.getRepeatMode();
            } catch (RemoteException ignored)
            {
            }
        }
        return 0;
    }
    public static final String getCurrentTitle()
    {
        if (musicService != null)
        {
            try
            {
                return musicService.getCurrentTitle();
            } catch (RemoteException ignored)
            {
            }
        }
        return null;
    }

    public static final String getCurrentArtist()
    {
        if (musicService != null)
        {
            try
            {
                return musicService.getCurrentArtist();
            } catch (RemoteException ignored)
            {
            }
        }
        return null;
    }

    public static final String getCurrentAlbum()
    {
        if (musicService != null)
        {
            try
            {
                return musicService.getCurrentAlbum();
            } catch (RemoteException ignored)
            {
            }
        }
        return null;
    }

    /**
     * Unbound or failing calls give -1 here, while getAlbumId uses 0 for the same case.
     */
    public static final long getArtistId()
    {
        if (musicService != null)
        {
            try
            {
                return musicService.getArtistId();
            } catch (RemoteException ignored)
            {
            }
        }
        return -1;
    }

    /**
     * -1 when unbound, so callers can tell it from the first queue position 0.
     */
    public static final int getQueuePosition()
    {
        if (musicService != null)
        {
            try
            {
                return musicService.getQueuePosition();
            } catch (RemoteException ignored)
            {
            }
        }
        return -1;
    }

    /**
     * Unbound or failed calls return the shared EMPTY_IDS.
     */
    public static final long[] getQueue()
    {
        try
        {
            if (musicService != null)
            {
                return musicService.getQueueIds();
            }
        } catch (RemoteException ignored)
        {
        }
        return EMPTY_IDS;
    }

    /**
     * Fetches the whole id array only to read its length.
     */
    public static final int getQueueSize()
    {
        try
        {
            if (musicService != null)
            {
                return musicService.getQueueIds().length;
            }
        } catch (RemoteException ignored)
        {
        }
        return 0;
    }

    /**
     * One-based: queue position 0 gives 1. Unbound gives 0, as does a service position of -1.
     */
    public static int getCurrentIndex()
    {
        try
        {
            if (musicService != null)
            {
                return musicService.getQueuePosition() + 1;
            }
        } catch (RemoteException ignored)
        {
        }
        return 0;
    }

    /**
     * Same remote call as removeQueueItem below.
     */
    public static void removeFromQueue(int position)
    {
        if (musicService != null)
        {
            try
            {
                musicService.removeQueueItem(position);
            } catch (RemoteException ignored)
            {
            }
        }
    }

    /**
     * The service's long duration is cast to int, so a value above Integer.MAX_VALUE would wrap.
     */
    public static final int getDuration()
    {
        if (musicService != null)
        {
            try
            {
                return (int) musicService.getDuration();
            } catch (RemoteException ignored)
            {
            }
        }
        return 0;
    }

    public static void clearQueue()
    {
        try
        {
            if (musicService != null)
            {
                musicService.clearQueue();
            }
        } catch (RemoteException ignored)
        {
        }
    }

    /**
     * 0 is returned when unbound or on failure.
     */
    public static long getAlbumId()
    {
        try
        {
            if (musicService != null)
            {
                return musicService.getAlbumId();
            }
        } catch (RemoteException ignored)
        {
        }
        return 0;
    }

    /**
     * Forwards all ids and the playNext value unchanged; the service decides what they select.
     */
    public static void insertIntoQueue(int playNext, Long albumId, Long playlistId, Long artistId,  Long genreId, Long rawArtistId)
    {
        try
        {
            if (musicService != null)
            {
                musicService.insertIntoQueue(playNext, albumId, playlistId, artistId, genreId, rawArtistId);
            }
        } catch (RemoteException ignored)
        {
        }
    }

    /**
     * Forwards the ids and position unchanged to the service's queueSongs.
     */
    public static void queueSongs(int position, Long albumId, Long playlistId, Long artistId,  Long genreId, Long rawArtistId)
    {
        try
        {
            if (musicService != null)
            {
                musicService.queueSongs(position, albumId, playlistId, artistId, genreId, rawArtistId);
            }
        } catch (RemoteException ignored)
        {
        }
    }

    public static void removeQueueItem(int position)
    {
        try
        {
            if (musicService != null)
            {
                musicService.removeQueueItem(position);
            }
        } catch (RemoteException ignored)
        {
        }
    }

    /**
     * Forwards both positions unchanged; no range check is made here.
     */
    public static void moveQueueItem(int from, int to)
    {
        try
        {
            if (musicService != null)
            {
                musicService.moveQueueItem(from, to);
            }
        } catch (RemoteException ignored)
        {
        }
    }

    public static void clearNotification()
    {
        try
        {
            if (musicService != null)
            {
                musicService.clearNotification();
            }
        } catch (RemoteException ignored)
        {
        }
    }

    public static void pause()
    {
        try
        {
            if (musicService != null)
            {
                musicService.pause();
            }
        } catch (RemoteException ignored)
        {
        }
    }

    /**
     * Cycles 0 to 1 to 2 and back: a current mode of 2 gives (2 + 1) % 3 = 0.
     */
    public static void nextRepeatMode()
    {
        try
        {
            if (musicService != null)
            {
                musicService.setRepeatMode((musicService.getRepeatMode() + 1) % 3);
            }
        } catch (RemoteException ignored)
        {
        }
    }

    /**
     * 1 - mode swaps 0 and 1, for example 0 gives 1.
     */
    public static void toggleShuffle()
    {
        try
        {
            if (musicService != null)
            {
                musicService.setShuffleMode(1 - musicService.getShuffleMode());
            }
        } catch (RemoteException ignored)
        {
        }
    }

    public static void play()
    {
        try
        {
            if (musicService != null)
            {
                musicService.play();
            }
        } catch (RemoteException ignored)
        {
        }
    }

    public static void startSleepTimer()
    {
        try
        {
            if (musicService != null)
            {
                musicService.startSleepTimer();
            }
        } catch (RemoteException ignored)
        {
        }
    }

    public static boolean isShuffling()
    {
        try
        {
            if (musicService != null)
            {
                return musicService.isShuffling();
            }
        } catch (RemoteException ignored)
        {
        }
        return false;
    }

    /**
     * Returns an empty string, not null, when unbound or on failure.
     */
    public static String getAlbumArtUri()
    {
        try
        {
            if (musicService != null)
            {
                return musicService.getAlbumArtUri();
            }
        } catch (RemoteException ignored)
        {
        }
        return "";
    }

    /**
     * 0 is returned when unbound, the same value as a song at the head of the queue.
     */
    public static int getQueueIndexOf(long songId)
    {
        try
        {
            if (musicService != null)
            {
                return musicService.indexOfId(songId);
            }
        } catch (RemoteException ignored)
        {
        }
        return 0;
    }

    public static void setSongSortOrder(String order)
    {
        try
        {
            if (musicService != null)
            {
                musicService.setSongSortOrder(order);
            }
        } catch (RemoteException ignored)
        {
        }
    }

    /**
     * Forwards to the service's insertTrack with the song id and target position.
     */
    public static void queueItemAt(long songId, int position)
    {
        try
        {
            if (musicService != null)
            {
                musicService.insertTrack(songId, position);
            }
        } catch (RemoteException ignored)
        {
        }
    }

    public static void setRepeatMode( int repeatMode)
    {
        try
        {
            if (musicService != null)
            {
                musicService.setRepeatMode(repeatMode);
            }
        } catch (RemoteException ignored)
        {
        }
    }

    /**
     * 0 when unbound or on failure.
     */
    public static int getQueueItemAt(int index)
    {
        try
        {
            if (musicService != null)
            {
                return musicService.getTrackAt(index);
            }
        } catch (RemoteException ignored)
        {
        }
        return 0;
    }

    /**
     * True calls play and false calls pause, in one remote call.
     */
    public static void setPlaying(boolean play)
    {
        try
        {
            if (musicService != null)
            {
                if (play) musicService.play(); else musicService.pause();
            }
        } catch (RemoteException ignored)
        {
        }
    }

    public static void setQueueIndex(int position)
    {
        try
        {
            if (musicService != null)
            {
                musicService.setQueuePosition(position);
            }
        } catch (RemoteException ignored)
        {
        }
    }

    /**
     * progress is passed straight to seekTo.
     */
    public static void setProgress(int progress)
    {
        try
        {
            if (musicService != null)
            {
                musicService.seekTo(progress);
            }
        } catch (RemoteException ignored)
        {
        }
    }

    /**
     * 0 when unbound or on failure.
     */
    public static long getPos()
    {
        try
        {
            if (musicService != null)
            {
                return musicService.getPosition();
            }
        } catch (RemoteException ignored)
        {
        }
        return 0;
    }

    public static void setShuffleMode(int shuffleMode, int position)
    {
        try
        {
            if (musicService != null)
            {
                musicService.setShuffleMode(shuffleMode);
            }
        } catch (RemoteException ignored)
        {
        }
    }

    /**
     * The false default is autoboxed, so this never returns a null Boolean.
     */
    public static Boolean isFavorite()
    {
        try
        {
            if (musicService != null)
            {
                return musicService.isFavorite();
            }
        } catch (RemoteException ignored)
        {
        }
        return false;
    }

    public static void playUri(Uri returnUri)
    {
        String path;
        if ((returnUri != null) && (musicService != null))
        {
            if (ContentResolver.SCHEME_FILE.equals(returnUri.getScheme()))
            {
                path = returnUri.getPath();
            } else
            {
                path = returnUri.toString();
            }
            try
            {
                musicService.openFileAndPlay(path, true);
            } catch (RemoteException ignored)
            {
            }
        }
    }

    /**
     * Passes the path and async flag unchanged; does nothing when unbound.
     */
    public static void playPath(String path, boolean async)
    {
        try
        {
            if (musicService != null)
            {
                musicService.openFileAndPlay(path, async);
            }
        } catch (RemoteException ignored)
        {
        }
    }
}
