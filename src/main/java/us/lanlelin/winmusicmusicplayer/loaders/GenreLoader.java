/*
 * Fetches every genre entry from MusicUtils off the main thread, with BaseLoader caching and
 * redelivering the result.
 */
package us.lanlelin.winmusicmusicplayer.loaders;

import android.content.Context;

import java.util.List;

import us.lanlelin.winmusicmusicplayer.model.GenreEntry;
import us.lanlelin.winmusicmusicplayer.helpers.MusicUtils;

public final class GenreLoader extends BaseLoader<List<GenreEntry>> {
	public GenreLoader(Context context) {
		super(context);
	}

	@Override
	public final List<GenreEntry> loadInBackground() {
		return MusicUtils.getAllGenres(getContext());
	}
}
