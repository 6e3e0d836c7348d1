/*
 * Drives the library screens end to end under Robolectric. Each test writes and scans the
 * four-file library, starts MusicService, builds MainActivity, and then taps tabs, rows, popups
 * and dialogs as a person would. It checks the shown texts, the play queue and the started
 * intents. The helpers flatten views into strings, with " | " between a row's texts and " / "
 * between rows, so a whole screen is compared in one assertion. Loaders and filters run on other
 * threads, so each check after a change waits in await, which alternates a short sleep with idling
 * the main looper until the condition holds.
 */
package us.lanlelin.winmusicmusicplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static us.lanlelin.winmusicmusicplayer.Host.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import us.lanlelin.winmusicmusicplayer.activities.BrowseAlbumActivity;
import us.lanlelin.winmusicmusicplayer.activities.BrowseTrackActivity;
import us.lanlelin.winmusicmusicplayer.activities.MainActivity;
import us.lanlelin.winmusicmusicplayer.adapters.FolderListAdapter;
import us.lanlelin.winmusicmusicplayer.adapters.SongListAdapter;
import us.lanlelin.winmusicmusicplayer.helpers.MusicUtils;
import us.lanlelin.winmusicmusicplayer.helpers.PlaylistDialogs;
import us.lanlelin.winmusicmusicplayer.helpers.Settings2;

/** The library tabs and the screens they open, tapped as a person would on the scanned library. */
@RunWith(RobolectricTestRunner.class)
public class LibraryScreensTest {
	/**
	 * Scans first, because the scan drops the singletons and registers the media provider. The
	 * service and the activity then query this test's fresh store.
	 */
	private static MainActivity launch() throws Exception {
		Host.scan(Host.writeLibrary());
		Host.startService();
		return Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true).get();
	}

	/** Runs the main looper while loaders and filters work on their threads, until done. */
	private static void await(BooleanSupplier done) throws InterruptedException {
		// Up to 300 rounds of a 10 ms sleep and a looper idle. If the condition still fails after
		// that, the assertion below ends the test.
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			Host.idle();
		}
		assertTrue(done.getAsBoolean());
	}

	/** Opens the tab with that title and returns its list once it shows rows (or, if empty, settles). */
	private static AbsListView tab(MainActivity activity, String title, boolean filled) throws Exception {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			// Page titles come from the pager's adapter. setCurrentItem with false jumps without
			// animating, so the chosen page is placed at once.
			if (title.equals(pager.getAdapter().getPageTitle(i))) {
				pager.setCurrentItem(i, false);
			}
		}
		Thread.sleep(100);
		AbsListView[] list = new AbsListView[1];
		await(() -> {
			for (int i = 0; i < pager.getChildCount(); i++) {
				// The pager keeps neighbouring pages alive, each with its own songslist. Only the
				// page whose left edge equals the pager's scroll is on screen.
				if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
					list[0] = (AbsListView) pager.getChildAt(i).findViewById(R.id.songslist);
				}
			}
			// With filled false, an empty list counts as loaded, which lets empty tabs be tested.
			return list[0] != null && (!filled || list[0].getChildCount() > 0);
		});
		return list[0];
	}

	private static AbsListView tab(MainActivity activity, String title) throws Exception {
		return tab(activity, title, true);
	}

	/** The rows' texts, rows split by " / ". */
	private static String rows(AbsListView list) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			out.append(i > 0 ? " / " : "").append(texts(list.getChildAt(i), new StringBuilder()));
		}
		return out.toString();
	}

	private static StringBuilder texts(View view, StringBuilder out) {
		// Only visible, non-empty TextViews count. Nested groups are walked depth-first in child
		// order, so texts appear in layout order.
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).length() > 0) {
			out.append(out.length() > 0 ? " | " : "").append(((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
		return out;
	}

	private static void tap(AbsListView list, int position) {
		// The position is a child index, so it matches the adapter position only while the list is
		// scrolled to the top.
		list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
		Host.idle();
	}

	private static void choose(ListView menu, int itemId) {
		for (int i = 0; i < menu.getCount(); i++) {
			// The popup list's items are MenuItems, so the match is on the item id. If no id
			// matches, the test fails.
			if (((MenuItem) menu.getAdapter().getItem(i)).getItemId() == itemId) {
				menu.performItemClick(null, i, 0);
				Host.idle();
				return;
			}
		}
		throw new AssertionError("No such item");
	}

	/** Taps a ⋮ button, then the item of the popup it opens. */
	private static void pick(View button, int itemId) {
		button.performClick();
		Host.idle();
		// The popup is the newest window in the window manager, so the last view is the one this
		// tap opened.
		List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(button.getContext().getSystemService(Context.WINDOW_SERVICE))).getViews();
		choose(list(windows.get(windows.size() - 1)), itemId);
	}

	private static void pickRow(AbsListView list, int row, int itemId) {
		pick(list.getChildAt(row).findViewById(R.id.optionbutton), itemId);
	}

	/** A finger's tap, down and up, at a point of the activity's window. */
	private static void touch(Activity activity, float x, float y) {
		View window = activity.getWindow().getDecorView();
		long t = SystemClock.uptimeMillis();
		// Down and up come 50 ms apart at the same point. The second of looper time that follows
		// lets the posted click and any animation run.
		window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Taps the middle of a view on screen. */
	private static void touch(Activity activity, View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// Window coordinates of the view's centre: for example, a view at (0, 300) of 480 by 96 is
		// tapped at (240, 348).
		touch(activity, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
	}

	private static ListView list(View view) {
		// Searches children before the view itself, so the first ListView found depth-first is
		// returned. It returns null when there is none.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			ListView found = list(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return view instanceof ListView ? (ListView) view : null;
	}

	/** Long-presses a row and picks an item of its context menu; returns the menu's title. */
	private static CharSequence longPress(AbsListView list, int row, int itemId) {
		// Under Robolectric the context menu shows as an AlertDialog, whose list holds the menu
		// items.
		list.showContextMenuForChild(list.getChildAt(row));
		Host.idle();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		choose(menu.getListView(), itemId);
		return shadowOf(menu).getTitle();
	}

	private static Menu options(Activity activity) {
		return shadowOf(activity).getOptionsMenu();
	}

	/** Builds the activity the last tap started, and returns it once its list shows rows. */
	private static <T extends Activity> T next(Activity from, Class<T> type, int listId) throws Exception {
		// Consumes the intent that the tap recorded, so each call sees the next one, and fails if
		// another screen was started.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(type, intent).setup().windowFocusChanged(true).get();
		AbsListView list = (AbsListView) activity.findViewById(listId);
		// More than one child means the header row and at least one item have been laid out.
		await(() -> list.getChildCount() > 1);
		return activity;
	}

	private static BrowseTrackActivity tracks(Activity from) throws Exception {
		return next(from, BrowseTrackActivity.class, R.id.songs);
	}

	private static String tracksShown(BrowseTrackActivity activity) {
		return activity.getSupportActionBar().getTitle() + ": " + rows((AbsListView) activity.findViewById(R.id.songs));
	}

	private static String playing() {
		// For example "Charlie of 4": the current title and the queue's length.
		return MusicUtils.getCurrentTitle() + " of " + MusicUtils.getQueue().length;
	}

	@Test
	public void songsTabPlaysTheTappedSongWithAllSongsQueued() throws Exception {
		AbsListView songs = tab(launch(), "Songs");
		// Rows are in title order, and each shows its title, duration and album.
		assertEquals("Alpha | 0:01 | Album One / Bravo | 0:01 | Album One / Charlie | 0:01 | Album Two / Delta | 0:01 | Album Two",
				rows(songs));
		tap(songs, 2);
		assertTrue(MusicUtils.isPlaying());
		assertEquals("Charlie", MusicUtils.getCurrentTitle());
		// Tapping the third row queues every song in title order and starts at Charlie.
		assertArrayEquals(MusicUtils.getSongIdsSorted(app(), "title_key"), MusicUtils.getQueue());
	}

	@Test
	public void aFingerTapOnARowPlaysItsSongAndOnACellOpensItsAlbum() throws Exception {
		MainActivity main = launch();
		AbsListView songs = tab(main, "Songs");
		// A real touch through the window, unlike tap, so the row's own touch handling is
		// exercised too.
		touch(main, songs.getChildAt(2));
		assertEquals("Charlie of 4", playing());
		touch(main, tab(main, "Albums").getChildAt(1));
		// An album cell starts the album screen with its name in the "album" extra.
		assertEquals("Album Two", shadowOf(main).getNextStartedActivity().getStringExtra("album"));
	}

	@Test
	public void albumsTabOpensAnAlbumAndItsPopupPlaysAndSearchesIt() throws Exception {
		MainActivity main = launch();
		AbsListView albums = tab(main, "Albums");
		assertEquals("Album One | Artist A - 2 songs / Album Two | Artist B - 2 songs", rows(albums));
		tap(albums, 1);
		// The album screen's first row is a header with the album, the artist and the song count.
		assertEquals("Album Two: Album Two | Artist B | - | 2 songs / Charlie | 0:01 | Album Two / Delta | 0:01 | Album Two",
				tracksShown(tracks(main)));

		// The popup's play queues only that album, so the queue holds two songs.
		pickRow(albums, 0, R.id.play);
		assertEquals("Alpha of 2", playing());
		pickRow(albums, 0, R.string.search);
		// The started intent wraps the media search, which is read from EXTRA_INTENT. Its query is
		// the artist then the album.
		Intent search = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(MediaStore.INTENT_ACTION_MEDIA_SEARCH, search.getAction());
		assertEquals("Artist A Album One", search.getStringExtra("query"));
		assertEquals("Artist A", search.getStringExtra(MediaStore.EXTRA_MEDIA_ARTIST));
		assertEquals("Album One", search.getStringExtra(MediaStore.EXTRA_MEDIA_ALBUM));
	}

	@Test
	public void artistsTabOpensTheArtistsAlbumsHisTracksAndAnAlbum() throws Exception {
		MainActivity main = launch();
		// Artists are in name order, so row 1 is Artist B.
		tap(tab(main, "Artists"), 1);
		BrowseAlbumActivity artist = next(main, BrowseAlbumActivity.class, R.id.songslist);
		StickyGridHeadersGridView grid = (StickyGridHeadersGridView) artist.findViewById(R.id.songslist);
		assertEquals("Artist B", artist.getSupportActionBar().getTitle());
		assertEquals("Artist B | 1 Album", texts(grid.getHeaderAt(0), new StringBuilder()).toString());
		// Child 2 is the first album cell, after the cells that the header's row takes.
		assertEquals("Album Two | Artist B - 2 songs", texts(grid.getChildAt(2), new StringBuilder()).toString());

		// The header's album art opens all of the artist's songs.
		touchHeader(artist, grid, R.id.albumart);
		assertEquals("Artist B: Artist B | All songs Of Artist B | - | 2 songs / Charlie | 0:01 | Album Two / Delta | 0:01 | Album Two",
				tracksShown(tracks(artist)));
		tap(grid, 2);
		assertEquals("Album Two: Album Two | Artist B | - | 2 songs / Charlie | 0:01 | Album Two / Delta | 0:01 | Album Two",
				tracksShown(tracks(artist)));
	}

	/** Taps a view of the artist header, which the grid draws at its first row's place. */
	private static void touchHeader(Activity activity, StickyGridHeadersGridView grid, int id) {
		// One draw positions the sticky header, which the grid paints itself rather than holding
		// as a laid-out child.
		grid.draw(new Canvas(Bitmap.createBitmap(grid.getWidth(), grid.getHeight(), Bitmap.Config.ARGB_8888)));
		View view = grid.getHeaderAt(0).findViewById(id);
		int[] at = new int[2];
		// The header is painted where the first row sits, so the tap point is that row's window
		// position plus the view's offset inside the header.
		grid.getChildAt(0).getLocationInWindow(at);
		touch(activity, at[0] + view.getLeft() + view.getWidth() / 2f, at[1] + view.getTop() + view.getHeight() / 2f);
	}

	@Test
	public void theArtistHeadersRowAndAScreenWithoutAnArtistHaveNothingToPlay() throws Exception {
		MainActivity main = launch();
		tap(tab(main, "Artists"), 1);
		GridView grid = (GridView) next(main, BrowseAlbumActivity.class, R.id.songslist).findViewById(R.id.songslist);
		// The header's cells have no context menu.
		assertFalse(grid.showContextMenuForChild(grid.getChildAt(0)));

		// Built with no intent extras, so the screen has no artist: its header's play and
		// play-next must queue nothing.
		BrowseAlbumActivity all = Robolectric.buildActivity(BrowseAlbumActivity.class).setup().windowFocusChanged(true).get();
		StickyGridHeadersGridView albums = (StickyGridHeadersGridView) all.findViewById(R.id.songslist);
		await(() -> albums.getChildCount() > 1);
		touchHeader(all, albums, R.id.play);
		touchHeader(all, albums, R.id.option);
		List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(all.getSystemService(Context.WINDOW_SERVICE))).getViews();
		choose(list(windows.get(windows.size() - 1)), R.string.play_next);
		assertEquals(0, MusicUtils.getQueue().length);
	}

	@Test
	@Config(qualifiers = "land")
	public void inLandscapeALongPressOnAnArtistsAlbumActsOnThatAlbum() throws Exception {
		MainActivity main = launch();
		tap(tab(main, "Artists"), 0);
		GridView grid = (GridView) next(main, BrowseAlbumActivity.class, R.id.songslist).findViewById(R.id.songslist);
		// The header's row takes all four cells; the album is the fifth.
		assertEquals(4, grid.getNumColumns());
		// In four columns the album is child 4. Its context menu is titled with the album, and
		// play queues its two songs.
		assertEquals("Album One", longPress(grid, 4, R.string.play));
		assertEquals("Alpha of 2", playing());
	}

	@Test
	public void genresTabOpensAGenreAndItsPopupPlaysIt() throws Exception {
		MainActivity main = launch();
		AbsListView genres = tab(main, "Genres");
		// Genres are in name order, each with its song count.
		assertEquals("Jazz | 2 Songs / Rock | 2 Songs", rows(genres));
		tap(genres, 1);
		assertEquals("Rock: Rock | All songs Of Rock | - | 2 songs / Alpha | 0:01 | Album One / Bravo | 0:01 | Album One",
				tracksShown(tracks(main)));
		// Row 0 is Jazz, whose first song is Charlie.
		pickRow(genres, 0, R.id.play);
		assertEquals("Charlie of 2", playing());
	}

	@Test
	public void playlistsTabOpensAPlaylistToRemoveFromAndTheFavourites() throws Exception {
		MainActivity main = launch();
		long[] all = MusicUtils.getSongIdsSorted(app(), "title_key");
		// In title order, indices 0 and 2 are Alpha and Charlie.
		PlaylistDialogs.addTracksToPlaylist(app(), new long[] { all[0], all[2] }, PlaylistDialogs.createPlaylist(app(), "Mix", 0));
		AbsListView playlists = tab(main, "Playlists");
		// Favourites and Last added always come first and show no count, so Mix is row 2.
		assertEquals("Favourites / Last added / Mix | 2 songs", rows(playlists));
		tap(playlists, 2);
		BrowseTrackActivity mix = tracks(main);
		assertEquals("Mix: Mix | All songs Of Mix | - | 2 songs / Alpha | 0:01 | Album One / Charlie | 0:01 | Album Two",
				tracksShown(mix));
		// Row 1 is the first track under the header, Alpha. The list then reloads with Charlie
		// alone.
		longPress((AbsListView) mix.findViewById(R.id.songs), 1, R.string.remove_from_playlist);
		await(() -> tracksShown(mix).equals("Mix: Mix | All songs Of Mix | - | 1 song / Charlie | 0:01 | Album Two"));

		tap(tab(main, "Songs"), 3);
		// Delta, the song just tapped, is current, so it becomes the only favourite.
		MusicUtils.toggleFavorite();
		tap(tab(main, "Playlists"), 0);
		// This row shows 1:00 where the media-store lists show 0:01.
		assertEquals("Favourites: Favourites | All songs Of Favourites | - | 1 song / Delta | 1:00 | Album Two",
				tracksShown(tracks(main)));
	}

	@Test
	public void recentsShowTheAlbumPlayedLastUntilItIsRemoved() throws Exception {
		MainActivity main = launch();
		// Playing Album Two puts it into Recents.
		pickRow(tab(main, "Albums"), 1, R.id.play);
		AbsListView recents = tab(main, "Recents");
		assertEquals("Album Two | Artist B - 2 songs", rows(recents));
		tap(recents, 0);
		assertEquals("Album Two: Album Two | Artist B | - | 2 songs / Charlie | 0:01 | Album Two / Delta | 0:01 | Album Two",
				tracksShown(tracks(main)));
		// After removal the Recents list empties.
		pickRow(recents, 0, R.id.remove_from_recent);
		await(() -> recents.getCount() == 0);
	}

	@Test
	public void foldersGoDownAndUpAndPlayAFile() throws Exception {
		MainActivity main = launch();
		AbsListView folders = tab(main, "Folders");
		// At the storage root only Music holds songs, and its count includes the subfolder's file.
		assertEquals("Music | 4 Songs", rows(folders));
		tap(folders, 0);
		await(() -> folders.getCount() == 4);
		// Row 3 is the folder sub, and tapping it descends to d.mp3.
		tap(folders, 3);
		await(() -> rows(folders).startsWith("d.mp3"));
		// The options menu's up item returns to Music's four entries.
		options(main).performIdentifierAction(R.id.up, 0);
		await(() -> folders.getCount() == 4);
		assertEquals("c.wav", texts(folders.getChildAt(2), new StringBuilder()).toString().split(" ")[0]);
		tap(folders, 2);
		// The whole folder is queued, from the tapped file on.
		assertEquals("Charlie of 4", playing());
	}

	@Test
	public void aTrackScreenPlaysAllFromItsHeaderOrFromTheTappedTrack() throws Exception {
		MainActivity main = launch();
		tap(tab(main, "Albums"), 0);
		ListView list = (ListView) tracks(main).findViewById(R.id.songs);
		list.getChildAt(0).findViewById(R.id.play).performClick();
		assertEquals("Alpha of 2", playing());
		tap(list, 2);
		assertEquals("Bravo of 2", playing());
	}

	@Test
	public void playlistDialogsCreateAddToRenameAndDeleteAPlaylist() throws Exception {
		MainActivity main = launch();
		AbsListView songs = tab(main, "Songs");
		pickRow(songs, 0, R.string.add_playlist);
		// Item 0 of the playlist chooser creates a new playlist; item 1 below picks the existing
		// Mix.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) name.findViewById(R.id.playlist_name)).setText("Mix");
		name.findViewById(R.id.create).performClick();
		pickRow(songs, 2, R.string.add_playlist);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		AbsListView playlists = tab(main, "Playlists");
		await(() -> rows(playlists).equals("Favourites / Last added / Mix | 2 songs"));

		pickRow(playlists, 2, R.string.rename_playlist);
		AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) rename.findViewById(R.id.playlist_name)).setText("Evening");
		rename.findViewById(R.id.create).performClick();
		await(() -> rows(playlists).equals("Favourites / Last added / Evening | 2 songs"));
		// A new playlist under that name overwrites it.
		pickRow(tab(main, "Songs"), 1, R.string.add_playlist);
		// A name that already exists turns the create button into Overwrite, and the playlist then
		// holds only Bravo.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) again.findViewById(R.id.playlist_name)).setText("Evening");
		assertEquals("Overwrite", ((TextView) again.findViewById(R.id.create)).getText().toString());
		again.findViewById(R.id.create).performClick();
		AbsListView overwritten = tab(main, "Playlists");
		await(() -> rows(overwritten).equals("Favourites / Last added / Evening | 1 song"));
		// Deleting asks first; the positive button confirms.
		pickRow(overwritten, 2, R.string.delete_playlist_name);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> rows(overwritten).equals("Favourites / Last added"));
	}

	@Test
	public void songPopupSharesDeletesAfterConfirmingAndGoesToTheArtist() throws Exception {
		MainActivity main = launch();
		AbsListView songs = tab(main, "Songs");
		pickRow(songs, 3, R.string.share);
		Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Name : Delta\nArtist: Artist B\n"));

		// Alpha plays with all four songs queued, so the later delete can be seen to shorten the
		// queue.
		tap(songs, 0);
		pickRow(songs, 3, R.string.delete);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// Delete asks before removing the file from storage.
		assertEquals("Are you sure you want to delete Delta permanently from the sdcard", shadowOf(confirm).getMessage());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> songs.getCount() == 3);
		assertFalse(new File(Environment.getExternalStorageDirectory(), "Music/sub/d.mp3").exists());
		// The deleted song leaves the queue, and Alpha stays current.
		assertEquals("Alpha of 3", playing());

		// Row 2 is Charlie now, whose artist is Artist B.
		pickRow(songs, 2, R.string.go_artist);
		assertEquals("Artist B", next(main, BrowseAlbumActivity.class, R.id.songslist).getSupportActionBar().getTitle());
	}

	@Test
	public void collectionPopupsShareAndDelete() throws Exception {
		MainActivity main = launch();
		pickRow(tab(main, "Albums"), 0, R.string.share);
		Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Name : Album One\nArtist: Artist A\n"));
		// Deleting an artist removes both of its files, so two songs remain.
		pickRow(tab(main, "Artists"), 1, R.id.delete);
		await(() -> MusicUtils.getSongIdsSorted(app(), "title_key").length == 2);
		assertFalse(new File(Environment.getExternalStorageDirectory(), "Music/c.wav").exists());
	}

	@Test
	public void tabsRebuiltAfterADeleteShowWhatIsLeft() throws Exception {
		MainActivity main = launch();
		tab(main, "Songs");
		AbsListView folders = tab(main, "Folders");
		tap(folders, 0);
		await(() -> folders.getCount() == 4);
		// Artist B goes while Songs and Folders are two pages away or more, and destroyed.
		pickRow(tab(main, "Artists"), 1, R.id.delete);
		await(() -> MusicUtils.getSongIdsSorted(app(), "title_key").length == 2);
		assertEquals("Alpha | 0:01 | Album One / Bravo | 0:01 | Album One", rows(tab(main, "Songs")));
		// Folders starts again at the storage root.
		assertEquals("Music | 2 Songs", rows(tab(main, "Folders")));
	}

	@Test
	public void recentsShowTheAlbumsPlayedWhileThePageWasAway() throws Exception {
		MainActivity main = launch();
		// Recents is opened while still empty, so its page exists before anything plays.
		tab(main, "Recents", false);
		pickRow(tab(main, "Albums"), 1, R.id.play);
		tab(main, "Folders");
		// Recents reloads on return and shows the album played while the user was on other pages.
		assertEquals("Album Two | Artist B - 2 songs", rows(tab(main, "Recents")));
	}

	/**
	 * The taller screen lays out more than three rows, so row 3 is a real child.
	 */
	@Test
	@Config(qualifiers = "h640dp")
	public void aFolderCountsAndPlaysOnlyItsOwnSongs() throws Exception {
		File music = Host.writeLibrary();
		// A second subfolder, so sub's count must leave out Echo.
		AudioFiles.write(new File(music, "sub2/e.mp3"), "Echo", "Artist B", "Album Two", "Jazz", 3, 1999, null, 0);
		Host.scan(music);
		Host.startService();
		AbsListView folders = tab(Robolectric.buildActivity(MainActivity.class).setup().get(), "Folders");
		tap(folders, 0);
		await(() -> folders.getCount() == 5 && folders.getChildCount() > 3);
		// sub counts only d.mp3.
		assertEquals("sub | 1 Song", texts(folders.getChildAt(3), new StringBuilder()).toString());
		pickRow(folders, 3, R.string.play);
		assertEquals("Delta of 1", playing());
		// Row 0 is a.mp3, and playing a file queues just that file.
		pickRow(folders, 0, R.string.play);
		assertEquals("Alpha of 1", playing());
	}

	@Test
	public void playNextFromATrackScreenHeaderGoesAfterTheCurrentSong() throws Exception {
		MainActivity main = launch();
		// The tap queues all four songs, with Bravo current.
		tap(tab(main, "Songs"), 1);
		tap(tab(main, "Albums"), 1);
		pick(tracks(main).findViewById(R.id.option), R.string.play_next);
		StringBuilder queue = new StringBuilder();
		for (long id : MusicUtils.getQueue()) {
			queue.append(MusicUtils.getSong(app(), id).getTitle()).append(' ');
		}
		// The queue holds the four songs of the first tap, followed by Album Two's two songs.
		assertEquals("Alpha Bravo Charlie Delta Charlie Delta ", queue.toString());
	}

	@Test
	public void sortMenusReorderTheSongsAndTheArtists() throws Exception {
		MainActivity main = launch();
		AbsListView songs = tab(main, "Songs");
		// Sorting Z to A puts Delta first.
		options(main).performIdentifierAction(R.id.menu_sort_by_za, 0);
		await(() -> rows(songs).startsWith("Delta"));
		AbsListView artists = tab(main, "Artists");
		options(main).performIdentifierAction(R.id.menu_sort_by_za, 0);
		await(() -> rows(artists).equals("Artist B | 1 Album / Artist A | 1 Album"));
		// The artists' sort order is saved as the column and direction.
		assertEquals("artist_key DESC", Settings2.getArtistSortOrder());
	}

	@Test
	public void searchFiltersTheOpenTab() throws Exception {
		MainActivity main = launch();
		AbsListView songs = tab(main, "Songs");
		SearchView search = (SearchView) MenuItemCompat.getActionView(options(main).findItem(R.id.action_search));
		// "ar" matches only Charlie's row. Clearing the query brings all four back.
		search.setQuery("ar", false);
		await(() -> songs.getCount() == 1 && rows(songs).startsWith("Charlie"));
		search.setQuery("", false);
		await(() -> songs.getCount() == 4);

		AbsListView folders = tab(main, "Folders");
		tap(folders, 0);
		await(() -> folders.getCount() == 4);
		((FolderListAdapter) folders.getAdapter()).getFilter().filter("sub");
		// The folder filter keeps only the entries whose name matches.
		await(() -> rows(folders).equals("sub | 1 Song"));

		// A list emptied after an empty query still filters from all the genres.
		SongListAdapter genres = (SongListAdapter) tab(main, "Genres").getAdapter();
		boolean[] done = new boolean[1];
		// The callback marks the end of the filter's background run.
		genres.getFilter().filter("", count -> done[0] = true);
		await(() -> done[0]);
		// The shown list is emptied after an empty query, yet the next filter still finds Jazz
		// among all the genres.
		genres.clearSongs();
		done[0] = false;
		genres.getFilter().filter("ja", count -> done[0] = true);
		await(() -> done[0]);
		assertEquals(1, genres.getCount());
	}

	@Test
	public void albumListsSwitchBetweenListAndGridOnTheSameTab() throws Exception {
		MainActivity main = launch();
		tab(main, "Recents", false);
		// Switching the view style restarts MainActivity, which must reopen on the same tab.
		options(main).performIdentifierAction(R.id.menu_view_as_simple, 0);
		assertTrue(main.isFinishing());
		// The new activity is built from the intent that the old one started.
		MainActivity list = Robolectric.buildActivity(MainActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ViewPager pager = (ViewPager) list.findViewById(R.id.viewpager);
		assertEquals("Recents", pager.getAdapter().getPageTitle(pager.getCurrentItem()));
		AbsListView albums = tab(list, "Albums");
		assertTrue(albums instanceof ListView);
		assertEquals("Album One | Artist A - 2 songs / Album Two | Artist B - 2 songs", rows(albums));
		options(list).performIdentifierAction(R.id.menu_view_as_grid, 0);
		MainActivity grid = Robolectric.buildActivity(MainActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		assertTrue(tab(grid, "Albums") instanceof GridView);
	}

	@Test
	public void anEmptyLibraryShowsEmptyTabs() throws Exception {
		// Nothing has been written to Music, so the scan finds no songs.
		Host.scan(new File(Environment.getExternalStorageDirectory(), "Music"));
		Host.startService();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		for (String title : new String[] { "Songs", "Albums", "Artists", "Genres", "Recents", "Folders" }) {
			assertEquals(0, tab(main, title, false).getCount());
		}
		// The two fixed playlists stay even with no songs.
		assertEquals("Favourites / Last added", rows(tab(main, "Playlists")));
	}
}
