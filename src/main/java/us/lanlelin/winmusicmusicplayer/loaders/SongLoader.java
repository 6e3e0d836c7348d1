/*
 * Loads a list of songs from MusicUtils, filtered by at most one of the ids it was built with, or
 * all songs when every id is null.
 */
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
	/**
	 * Read only when albumId is set, to narrow that album to one artist's songs.
	 */
	private Long rawArtistId;
	private List<Song> songs;

	public SongLoader(Context context, Long artistId, Long albumId,
			Long genreId, Long playlistId, Long rawArtistId) {
		super(context);
		this.albumId = albumId;
		this.artistId = artistId;
		this.genreId = genreId;
		this.playlistId = playlistId;
		this.rawArtistId = rawArtistId;
	}

	@Override
	public final List<Song> loadInBackground() {
		// The first non-null id wins in the order album, genre, playlist, artist; with albumId 5
		// and genreId 3, only the album's songs load.
		if (albumId != null) {
			// A null or non-positive rawArtistId loads the whole album.
			if (rawArtistId != null && rawArtistId > 0) {
				songs = MusicUtils.getSongsByAlbumAndArtist(getContext(), albumId,
						rawArtistId);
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
