/*
 * Lists the music files in one folder on the loader's background thread by passing the stored
 * path, wrapped as a File, to MusicUtils.listMusicFiles.
 */
package us.lanlelin.winmusicmusicplayer.loaders;

import android.content.Context;

import java.io.File;
import java.util.List;

import us.lanlelin.winmusicmusicplayer.helpers.MusicUtils;

public final class FolderLoader extends BaseLoader<List<File>> {
	String folderPath;

	public FolderLoader(Context context, String folderPath) {
		super(context);
		this.folderPath = folderPath;
	}

	@Override
	public final List<File> loadInBackground() {
		return MusicUtils.listMusicFiles(new File(folderPath), getContext());
	}
}
