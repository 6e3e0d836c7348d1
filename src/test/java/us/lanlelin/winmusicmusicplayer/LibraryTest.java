package us.lanlelin.winmusicmusicplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static us.lanlelin.winmusicmusicplayer.Host.app;

import android.app.Activity;
import android.content.ContentResolver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import us.lanlelin.winmusicmusicplayer.database.FavouritesHelper;
import us.lanlelin.winmusicmusicplayer.helpers.MusicUtils;
import us.lanlelin.winmusicmusicplayer.helpers.PlaylistDialogs;
import us.lanlelin.winmusicmusicplayer.helpers.Settings2;
import us.lanlelin.winmusicmusicplayer.model.AlbumEntry;
import us.lanlelin.winmusicmusicplayer.model.GenreEntry;
import us.lanlelin.winmusicmusicplayer.model.Song;
import us.lanlelin.winmusicmusicplayer.model.TrackEntry;

/** The library queries and playlist writes over the media store scanned from tagged files. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
	private ContentResolver resolver;

	@Before
	public void scanLibrary() throws Exception {
		assertEquals(4, Host.scan(Host.writeLibrary()));
		Settings2.init(app());
		resolver = app().getContentResolver();
	}

	private static List<String> titles(List<Song> songs) {
		List<String> titles = new ArrayList<String>();
		for (Song song : songs) {
			titles.add(song.getTitle());
		}
		return titles;
	}

	private static String[] titles(long[] ids) {
		String[] titles = new String[ids.length];
		for (int i = 0; i < ids.length; i++) {
			titles[i] = MusicUtils.getSong(app(), ids[i]).getTitle();
		}
		return titles;
	}

	@Test
	public void songsFollowTheChosenSortOrder() {
		assertEquals("[Alpha, Bravo, Charlie, Delta]", titles(MusicUtils.getAllSongs(app())).toString());
		Settings2.setSongSortOrder("title_key DESC");
		assertEquals("[Delta, Charlie, Bravo, Alpha]", titles(MusicUtils.getAllSongs(app())).toString());
	}

	@Test
	public void artistAlbumsAndGenreMembers() {
		Activity activity = Robolectric.buildActivity(Activity.class).get();
		List<TrackEntry> albums = MusicUtils.getAlbumsByArtist(app(), MusicUtils.getArtistIdByName(activity, "Artist B"));
		assertEquals(1, albums.size());
		// The album lists hold the album name in the entry's artist field.
		assertEquals("Album Two", albums.get(0).getArtist());

		GenreEntry rock = null;
		for (GenreEntry genre : MusicUtils.getAllGenres(app())) {
			if ("Rock".equals(genre.getName())) {
				rock = genre;
			}
		}
		assertEquals(2, rock.getCount());
		assertEquals("[Alpha, Bravo]", titles(MusicUtils.getSongsByGenre(app(), rock.getId())).toString());
	}

	@Test
	public void playlistIsCreatedFilledRenamedEmptiedAndDeleted() {
		long[] all = MusicUtils.getSongIdsSorted(app(), "title_key");
		long id = PlaylistDialogs.createPlaylist(app(), "Mix", 0);
		PlaylistDialogs.addTracksToPlaylist(app(), new long[] { all[2], all[0] }, id);
		assertArrayEquals(new String[] { "Alpha", "Charlie" }, titles(MusicUtils.getSongIdsByPlaylist(app(), id, "title_key")));

		PlaylistDialogs.renamePlaylist(resolver, id, "Evening");
		List<AlbumEntry> playlists = MusicUtils.getUserPlaylists(app());
		assertEquals(1, playlists.size());
		assertEquals("Evening", playlists.get(0).getName());
		assertEquals(2, playlists.get(0).getCount());

		PlaylistDialogs.removeTrackFromPlaylist(app(), all[0], id);
		assertArrayEquals(new String[] { "Charlie" }, titles(MusicUtils.getSongIdsByPlaylist(app(), id, "title_key")));

		PlaylistDialogs.deletePlaylist(app(), id);
		// No user playlist left reads as null.
		assertNull(MusicUtils.getUserPlaylists(app()));
	}

	@Test
	public void aPlaylistNameThatExistsIsNotCreatedTwice() {
		long first = PlaylistDialogs.createPlaylist(app(), "Mix", 0);
		assertEquals(-1, PlaylistDialogs.createPlaylist(app(), "Mix", 0));
		// Renaming another playlist onto that name replaces the first one.
		long second = PlaylistDialogs.createPlaylist(app(), "Other", 0);
		PlaylistDialogs.renamePlaylist(resolver, second, "Mix");
		assertEquals(second, PlaylistDialogs.getPlaylistId(resolver, "Mix"));
		assertEquals(1, MusicUtils.getUserPlaylists(app()).size());
		assertEquals(-1, PlaylistDialogs.getPlaylistId(resolver, "Other"));
		assertNotEquals(first, second);
	}

	@Test
	public void favouritesAndLastAdded() {
		long[] all = MusicUtils.getSongIdsSorted(app(), "title_key");
		FavouritesHelper.getInstance(app()).saveFavourite(all[3], "Delta", "Album Two", "Artist B", 1000, 2);
		assertArrayEquals(new String[] { "Delta" }, titles(MusicUtils.getSongIdsByPlaylist(app(), -1L, null)));
		// Every song was scanned just now, so every song was added in the last four weeks.
		assertEquals(4, MusicUtils.getSongIdsByPlaylist(app(), -2L, null).length);
	}
}
