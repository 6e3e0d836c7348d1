/*
 * Fetches every artist entry from MusicUtils on the loader's background thread, while BaseLoader
 * handles caching, redelivery and cancellation.
 */
package us.lanlelin.winmusicmusicplayer.loaders;

import android.content.Context;

import java.util.List;

import us.lanlelin.winmusicmusicplayer.model.ArtistEntry;
import us.lanlelin.winmusicmusicplayer.helpers.MusicUtils;

public final class ArtistLoader extends BaseLoader<List<ArtistEntry>> {

	public ArtistLoader(Context context) {
		super(context);
	}

	@Override
	public final List<ArtistEntry> loadInBackground() {
		return MusicUtils.getAllArtists(getContext());
	}
}
