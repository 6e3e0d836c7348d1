/*
 * Stores two favourites, one of them twice, and checks that AllTracksLoader lists the repeated one
 * first, that a second load on the same loader returns two songs, and that the album id becomes
 * the art URI.
 */
package us.lanlelin.winmusicmusicplayer;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import us.lanlelin.winmusicmusicplayer.database.FavouritesHelper;
import us.lanlelin.winmusicmusicplayer.loaders.AllTracksLoader;
import us.lanlelin.winmusicmusicplayer.model.Song;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {
	@Test
	public void favouritesListIsOrderedByPlayCount() throws Exception {
		// Clears the helper singletons so FavouritesHelper opens this test's database, not one
		// left by an earlier test.
		Host.dropSingletons();
		Context context = RuntimeEnvironment.getApplication();
		FavouritesHelper helper = FavouritesHelper.getInstance(context);
		helper.saveFavourite(1L, "One", "Album", "Artist", 1000, 5);
		helper.saveFavourite(2L, "Two", "Album", "Artist", 2000, 5);
		// Song 2 is saved twice, so it must come before song 1, which is saved once.
		helper.saveFavourite(2L, "Two", "Album", "Artist", 2000, 5);

		AllTracksLoader loader = new AllTracksLoader(context);
		List<Song> songs = loader.loadInBackground();
		// A second load on the same loader leaves the first list as it was.
		assertEquals(2, loader.loadInBackground().size());

		assertEquals(2, songs.size());
		assertEquals("Two", songs.get(0).getTitle());
		assertEquals("One", songs.get(1).getTitle());
		// The last argument to saveFavourite, album id 5, ends the album art URI.
		assertEquals("content://media/external/audio/albumart/5", songs.get(0).getAlbumArtUri());
	}
}
