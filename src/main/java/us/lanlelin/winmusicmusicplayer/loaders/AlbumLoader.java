/*
 * Loads album entries from MusicUtils on the loader's background thread: one artist's albums when
 * an artist id was given, every album otherwise.
 */
package us.lanlelin.winmusicmusicplayer.loaders;

import android.content.Context;

import java.util.List;

import us.lanlelin.winmusicmusicplayer.model.TrackEntry;
import us.lanlelin.winmusicmusicplayer.helpers.MusicUtils;

public final class AlbumLoader extends BaseLoader<List<TrackEntry>> {
	/**
	 * A null id selects the unfiltered list of all albums.
	 */
	Long artistId;

	public AlbumLoader(Context context, Long artistId) {
		super(context);
		this.artistId = artistId;
	}

	@Override
	public final List<TrackEntry> loadInBackground() {
		return artistId != null ? MusicUtils.getAlbumsByArtist(getContext(), artistId)
				: MusicUtils.getAllAlbums(getContext());
	}
}
