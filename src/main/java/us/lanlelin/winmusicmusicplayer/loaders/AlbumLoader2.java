/*
 * Reads the album play-history table through the AlbumHistoryHelper singleton's readable database
 * and turns each row into a TrackEntry with an album-art content URI, then hands the list to
 * BaseLoader for caching and delivery. The cursor is opened, walked and closed within one
 * loadInBackground call, so nothing stays open between loads.
 */
package us.lanlelin.winmusicmusicplayer.loaders;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import us.lanlelin.winmusicmusicplayer.database.AlbumHistoryHelper;
import us.lanlelin.winmusicmusicplayer.model.TrackEntry;

public final class AlbumLoader2 extends BaseLoader<List<TrackEntry>> {
	private ArrayList<TrackEntry> albums;
	private Cursor cursor;

	public AlbumLoader2(Context context) {
		super(context);
	}

	@Override
	public final List<TrackEntry> loadInBackground() {
		// Album history, most recently played first, in a new list on each load.
		albums = new ArrayList<TrackEntry>();
		cursor = AlbumHistoryHelper.getInstance(getContext()).getReadableDatabase()
				.query("albumhistory", new String[] { "albumid as id",
						"albumid", "itemname", "artistname", "albumsongcount",
						"albumyear", "timeplayed" }, null, null, null, null,
						"timeplayed DESC");
		TrackEntry track;
		// A null cursor or one with no rows yields an empty list, never null.
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					track = new TrackEntry(cursor.getLong(cursor
							.getColumnIndexOrThrow("albumid")));
					track.setAlbum(cursor.getString(cursor
							.getColumnIndexOrThrow("artistname")));
					track.setArtist(cursor.getString(cursor
							.getColumnIndexOrThrow("itemname")));
					track.setSongCount(cursor.getInt(cursor
							.getColumnIndexOrThrow("albumsongcount")));
					track.setArtUri(ContentUris
							.withAppendedId(
									Uri.parse("content://media/external/audio/albumart"),
									cursor.getLong(cursor
											.getColumnIndexOrThrow("albumid")))
							.toString());
					albums.add(track);
				} while (cursor.moveToNext());
			}
		}
		if (cursor != null) {
			cursor.close();
			cursor = null;
		}
		return albums;
	}

}
