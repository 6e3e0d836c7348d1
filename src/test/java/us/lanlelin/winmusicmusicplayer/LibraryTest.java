/*
 * Checks library queries and playlist writes against a media store holding the four entries the
 * setup scans in before each test. One test looks up an artist's albums and the Rock genre's
 * members by two routes that must agree. The other checks that a playlist name stays tied to a
 * single playlist through create and rename.
 */
package us.lanlelin.winmusicmusicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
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

import us.lanlelin.winmusicmusicplayer.helpers.MusicUtils;
import us.lanlelin.winmusicmusicplayer.helpers.PlaylistDialogs;
import us.lanlelin.winmusicmusicplayer.helpers.Settings2;
import us.lanlelin.winmusicmusicplayer.loaders.SongLoader;
import us.lanlelin.winmusicmusicplayer.model.GenreEntry;
import us.lanlelin.winmusicmusicplayer.model.Song;
import us.lanlelin.winmusicmusicplayer.model.TrackEntry;

/** The library queries and playlist writes over the media store scanned from tagged files. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
	private ContentResolver resolver;

	@Before
	public void scanLibrary() throws Exception {
		// The scan must report exactly four entries, so the counts and titles asserted below rest
		// on that library; any other count fails setup before a test runs.
		assertEquals(4, Host.scan(Host.writeLibrary()));
		Settings2.init(app());
		// Taken after the scan so each playlist lookup reads the freshly written store.
		resolver = app().getContentResolver();
	}

	/**
	 * Keeps list order, so comparing the joined string also checks the order each query returns.
	 */
	private static List<String> titles(List<Song> songs) {
		List<String> titles = new ArrayList<String>();
		for (Song song : songs) {
			titles.add(song.getTitle());
		}
		return titles;
	}

	@Test
	public void artistAlbumsAndGenreMembers() {
		// getArtistIdByName takes an Activity, so a bare one is built for it; the album query
		// itself gets the application context.
		Activity activity = Robolectric.buildActivity(Activity.class).get();
		List<TrackEntry> albums = MusicUtils.getAlbumsByArtist(app(), MusicUtils.getArtistIdByName(activity, "Artist B"));
		assertEquals(1, albums.size());
		assertEquals("Album Two", albums.get(0).getAlbum());

		GenreEntry rock = null;
		// Keeps the last genre named Rock; rock stays null if no genre has that name, and the next
		// assertion then throws.
		for (GenreEntry genre : MusicUtils.getAllGenres(app())) {
			if ("Rock".equals(genre.getName())) {
				rock = genre;
			}
		}
		assertEquals(2, rock.getCount());
		assertEquals("[Alpha, Bravo]", titles(MusicUtils.getSongsByGenre(app(), rock.getId())).toString());
		// The loader with only the genre id set must give the same songs, in the same order, as
		// getSongsByGenre.
		assertEquals("[Alpha, Bravo]", titles(new SongLoader(app(), null, null, rock.getId(), null, null).loadInBackground()).toString());
	}

	@Test
	public void aPlaylistNameThatExistsIsNotCreatedTwice() {
		PlaylistDialogs.createPlaylist(app(), "Mix", 0);
		// Creating it again overwrites it.
		long first = PlaylistDialogs.createPlaylist(app(), "Mix", 0);
		// The name lookup returns the second call's id, so only one Mix is left.
		assertEquals(first, PlaylistDialogs.getPlaylistId(resolver, "Mix"));
		// Renaming another playlist onto that name replaces the first one.
		long second = PlaylistDialogs.createPlaylist(app(), "Other", 0);
		PlaylistDialogs.renamePlaylist(resolver, second, "Mix");
		assertEquals(second, PlaylistDialogs.getPlaylistId(resolver, "Mix"));
		// One user playlist remains: the first Mix is gone and Other now carries the name Mix.
		assertEquals(1, MusicUtils.getUserPlaylists(app()).size());
		// -1 is the lookup's result for a name no playlist has.
		assertEquals(-1, PlaylistDialogs.getPlaylistId(resolver, "Other"));
		// The ids differ, so Mix resolving to second proves a replacement and not a reused id.
		assertNotEquals(first, second);
	}
}
