/*
 * Loads the songs stored in the favourites table, most played first, as Song objects with
 * album-art URIs, and hands them to BaseLoader for delivery. queryFavorites is static, so it can
 * run without a loader; loadInBackground calls it, walks the cursor once and closes it before
 * returning.
 */
package us.lanlelin.winmusicmusicplayer.loaders;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import us.lanlelin.winmusicmusicplayer.database.FavouritesHelper;
import us.lanlelin.winmusicmusicplayer.model.Song;

public final class AllTracksLoader extends BaseLoader<List<Song>> {
	/**
	 * A new list on each load, so a load never changes a list delivered before.
	 */
	private ArrayList<Song> songs;
	private Cursor cursor;

	public AllTracksLoader(Context context) {
		super(context);
	}

	@Override
	public final List<Song> loadInBackground() {
		songs = new ArrayList<Song>();
		cursor = queryFavorites(getContext());
		Song song;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					// Columns are looked up by name, so getColumnIndexOrThrow throws
					// IllegalArgumentException if the query projection stops including one of
					// them.
					song = new Song(cursor.getLong(cursor
							.getColumnIndexOrThrow("songid")), cursor
							.getString(cursor
									.getColumnIndexOrThrow("songname")),
							cursor.getString(cursor
									.getColumnIndexOrThrow("artistname")),
							cursor.getString(cursor
									.getColumnIndexOrThrow("albumname")),
							cursor.getInt(cursor
									.getColumnIndexOrThrow("duration")),
							cursor.getInt(cursor
									.getColumnIndexOrThrow("album_id")));
					song.setAlbumArtUri(ContentUris
							.withAppendedId(
									Uri.parse("content://media/external/audio/albumart"),
									cursor.getInt(cursor
											.getColumnIndexOrThrow("album_id")))
							.toString());
					songs.add(song);
				} while (cursor.moveToNext());
			}
		}
		// A null or empty cursor still returns the new, empty list.
		if (cursor != null) {
			cursor.close();
			cursor = null;
		}

		return songs;
	}

	/**
	 * The songid column is also exposed as _id, the column name Android's CursorAdapter requires,
	 * and rows come back with the highest playcount first.
	 */
	public static final Cursor queryFavorites(Context context) {
		SQLiteDatabase database = FavouritesHelper.getInstance(context)
				.getReadableDatabase();
		return database
				.query("favorites", new String[] { "songid as _id", "songid",
						"songname", "albumname", "artistname", "playcount",
						"duration", "album_id" }, null, null, null, null,
						"playcount DESC");
	}

}
