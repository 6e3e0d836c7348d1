package us.lanlelin.winmusicmusicplayer.loaders;

import android.content.Context;

import java.util.List;

import us.lanlelin.winmusicmusicplayer.model.Song;
import us.lanlelin.winmusicmusicplayer.helpers.MusicUtils;

public final class SongLoader extends BaseLoader<List<Song>> {
	Long artistId;
	Long albumId;
	Long genreId;
	Long playlistId;
	private Long limit;
	private List<Song> songs;

	public SongLoader(Context context, Long artistIds, Long albumIds,
			Long genreIds, Long playlistIds, Long limits) {
		super(context);
		albumId = albumIds;
		artistId = artistIds;
		genreId = genreIds;
		playlistId = playlistIds;
		limit = limits;
	}

	@Override
	public final List<Song> loadInBackground() {
		// First non-null of albumId, genreId, playlistId, artistId wins; the others are ignored.
		// All null loads every song.
		if (albumId != null) {
			// A null or non-positive limit loads the whole album.
			if (limit != null && limit > 0) {
				songs = MusicUtils.getSongsByAlbumAndArtist(getContext(), albumId,
						limit);
			} else {
				songs = MusicUtils.getSongsByAlbum(getContext(), albumId);
			}
		} else if (genreId != null) {
			songs = MusicUtils.getSongsByGenre(getContext(), genreId);
		} else if (playlistId != null) {
			songs = MusicUtils.getSongsByPlaylist(getContext(), playlistId);
		} else if (artistId != null) {
			songs = MusicUtils.getSongsByArtist(getContext(), artistId);
		} else {
			songs = MusicUtils.getAllSongs(getContext());
		}
		return songs;
	}
}
