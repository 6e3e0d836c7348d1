/*
 * Fetches all playlists from MusicUtils on the loader's background thread, typed as AlbumEntry
 * objects, and leaves caching and redelivery to BaseLoader.
 */
package us.lanlelin.winmusicmusicplayer.loaders;

import android.content.Context;

import java.util.List;

import us.lanlelin.winmusicmusicplayer.model.AlbumEntry;
import us.lanlelin.winmusicmusicplayer.helpers.MusicUtils;

public final class PlaylistLoader extends BaseLoader<List<AlbumEntry>> {
	public PlaylistLoader(Context context) {
		super(context);
	}

	@Override
	public final List<AlbumEntry> loadInBackground() {
		return MusicUtils.getAllPlaylists(getContext());
	}
}
