/*
 * Loads music added to the device media store in the last 28 days, newest first, as Song objects
 * with album-art URIs. queryRecentSongs builds the query, and loadInBackground walks the resulting
 * cursor once and closes it.
 */
package us.lanlelin.winmusicmusicplayer.loaders;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import us.lanlelin.winmusicmusicplayer.model.Song;

public final class RecentTracksLoader extends BaseLoader<List<Song>> {
	/**
	 * Like the favourites loader, a new list on each load.
	 */
	private ArrayList<Song> songs;
	private Cursor cursor;

	public RecentTracksLoader(Context context) {
		super(context);
	}

	@Override
	public final List<Song> loadInBackground() {
		songs = new ArrayList<Song>();
		cursor = queryRecentSongs(getContext());

		Song song;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					// The first five values are read by position, so they depend on the projection
					// order in queryRecentSongs: id, title, artist, album, duration.
					song = new Song(cursor.getLong(0), cursor.getString(1),
							cursor.getString(2), cursor.getString(3),
							cursor.getInt(4), cursor.getLong(cursor
									.getColumnIndex("album_id")));
					song.setAlbumArtUri(ContentUris
							.withAppendedId(
									Uri.parse("content://media/external/audio/albumart"),
									cursor.getLong(cursor
											.getColumnIndex("album_id")))
							.toString());
					songs.add(song);
				} while (cursor.moveToNext());
			}
		}
		if (cursor != null) {
			cursor.close();
			cursor = null;
		}
		return songs;
	}

	public static final Cursor queryRecentSongs(Context context) {
		// date_added is kept in seconds, so the current time is converted to seconds and 2,419,200
		// seconds (28 days) are subtracted; at 1,700,000,000 s the cutoff is 1,697,580,800.
		final long fourWeeksAgo = TimeUnit.SECONDS.convert(
				System.currentTimeMillis(), TimeUnit.MILLISECONDS)
				- (60 * 60 * 24 * 28);
		return context.getContentResolver().query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] { "_id", "title", "artist", "album", "duration",
						"album_id" },
				"is_music=1 AND title != '' AND date_added>" + fourWeeksAgo,
				null, "date_added DESC");
	}
}
