/*
 * Drives MainActivity over the scanned library and the started service, checking the tab pager,
 * the navigation drawer, the launch-count purchase prompt and how settings are picked up on
 * resume. launch builds the activity through setup and then runs its pending work with Host.idle
 * before any view is read. Preferences written before launch, or between pause and resume, shape
 * what the activity shows. tabs renders the pager's titles as one string with the current page
 * bracketed, so one assertion covers the set, the order and the selection.
 */
package us.lanlelin.winmusicmusicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static us.lanlelin.winmusicmusicplayer.Host.app;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;

import us.lanlelin.winmusicmusicplayer.activities.EqualizerActivity;
import us.lanlelin.winmusicmusicplayer.activities.MainActivity;
import us.lanlelin.winmusicmusicplayer.activities.PlayQueueActivity;
import us.lanlelin.winmusicmusicplayer.activities.SettingsActivity;
import us.lanlelin.winmusicmusicplayer.helpers.MusicUtils;

/** The launcher: its tabs, the drawer and the purchase prompt. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	@Before
	public void library() throws Exception {
		// The drawer's now-playing row and the PLAY_ALL broadcast need scanned songs and the
		// service, so both are set up before each test.
		Host.scan(Host.writeLibrary());
		Host.startService();
	}

	private static MainActivity launch() {
		// setup takes the activity through create, start and resume; Host.idle then runs what
		// those steps posted, so the pager and drawer are filled.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Host.idle();
		return activity;
	}

	private static String tabs(MainActivity activity) {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
		StringBuilder titles = new StringBuilder();
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			// Example: with page 3 current the seven titles give Playlists Recents Genres
			// [Artists] Albums Songs Folders; the trailing space from the last append is trimmed.
			titles.append(i == pager.getCurrentItem() ? "[" + pager.getAdapter().getPageTitle(i) + "]"
					: pager.getAdapter().getPageTitle(i)).append(' ');
		}
		return titles.toString().trim();
	}

	@Test
	public void launchShowsEveryTabOnTheLastUsedPage() {
		MainActivity activity = launch();
		// With no tab preference set, all seven tabs show and the pager opens on Artists, index 3.
		assertEquals("Playlists Recents Genres [Artists] Albums Songs Folders", tabs(activity));
		PagerSlidingTabStrip strip = (PagerSlidingTabStrip) activity.findViewById(R.id.tabs);
		// The strip's first child holds one view per tab, so its seven children match the pager's
		// seven pages.
		assertEquals(7, ((LinearLayout) strip.getChildAt(0)).getChildCount());
	}

	@Test
	public void chosenTabsAndDefaultPageAreShown() {
		// choose_tabs holds tab indexes as strings, so 1 and 5 keep Recents and Songs;
		// default_page 1 then selects the second of the kept tabs, Songs, not index 1 of all
		// seven.
		PreferenceManager.getDefaultSharedPreferences(app()).edit()
				.putStringSet("choose_tabs", new HashSet<String>(Arrays.asList("1", "5")))
				.putString("default_page", "1").commit();
		assertEquals("Recents [Songs]", tabs(launch()));
		// Entry 1 of the default-page list reads Second tab, which ties the value 1 to a position
		// among the shown tabs.
		assertEquals("Second tab", app().getResources().getStringArray(R.array.default_page_entries)[1]);
	}

	@Test
	public void noTabChosenShowsThemAll() {
		// An empty set is treated like no choice and shows every tab, not zero tabs.
		PreferenceManager.getDefaultSharedPreferences(app()).edit()
				.putStringSet("choose_tabs", new HashSet<String>()).commit();
		assertEquals("Playlists Recents Genres [Artists] Albums Songs Folders", tabs(launch()));
	}

	private static void tapDrawerRow(MainActivity activity, int row) {
		// The drawer fragment's root view is the ListView itself, hence the cast.
		ListView list = (ListView) activity.drawerFragment.getView();
		// The row index is passed as both position and id; Host.idle then runs whatever the click
		// posted.
		list.performItemClick(list.getChildAt(row), row, row);
		Host.idle();
	}

	@Test
	public void nowPlayingNeedsSomethingQueued() {
		MainActivity activity = launch();
		tapDrawerRow(activity, 1);
		// Row 1 with an empty queue only shows this toast.
		assertEquals("Nothing is Playing or queued, play songs to see this", ShadowToast.getTextOfLatestToast());

		// Once the service has handled PLAY_ALL, the same row expands the panel instead.
		app().sendBroadcast(new Intent("MusicService.PLAY_ALL"));
		Host.idle();
		tapDrawerRow(activity, 1);
		SlidingUpPanelLayout panel = (SlidingUpPanelLayout) activity.findViewById(R.id.sliding_layout);
		Host.settle(panel);
		assertTrue(panel.isPanelExpanded());
		assertTrue(MusicUtils.isPlaying());
	}

	@Test
	public void drawerRowsOpenTheirScreensAndLinks() {
		MainActivity activity = launch();
		tapDrawerRow(activity, 2);
		// getNextStartedActivity takes the oldest started intent off Robolectric's list, so each
		// tap's assertion reads the intent that tap started.
		assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// The highlight follows the chosen row.
		ListView drawer = (ListView) activity.drawerFragment.getView();
		// getView builds row 2 fresh from the adapter, so its text color reflects the adapter's
		// current selection rather than an old child view.
		TextView row = (TextView) drawer.getAdapter().getView(2, null, drawer).findViewById(R.id.title);
		assertEquals(MainActivity.selectedTextColor, row.getCurrentTextColor());
		tapDrawerRow(activity, 3);
		assertEquals(EqualizerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		tapDrawerRow(activity, 4);
		// Rows 4 to 6 open store pages: another package's page, this package's own page and a
		// publisher search.
		assertEquals("market://details?id=us.lanlelin.funplaymusicplayerpro", shadowOf(activity).getNextStartedActivity().getDataString());
		tapDrawerRow(activity, 5);
		assertEquals("market://details?id=" + app().getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());
		tapDrawerRow(activity, 6);
		assertEquals("market://search?q=pub:ExampleDev", shadowOf(activity).getNextStartedActivity().getDataString());
		tapDrawerRow(activity, 7);
		// Row 7 starts a chooser, so the send intent is read back from under EXTRA_INTENT.
		Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("feedback@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}

	@Test
	public void purchasePromptComesOnTheFourthLaunch() {
		// Three launches, each finished, show no dialog; the fourth does, so the launch count
		// outlives each activity instance.
		for (int i = 0; i < 3; i++) {
			launch().finish();
		}
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		launch();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(prompt.isShowing());
		assertTrue(shadowOf(prompt).getTitle().toString().startsWith("Purchase"));
	}

	@Test
	public void turnsAreNoLaunchesAndUnchangedSettingsRestartNothing() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		for (int i = 0; i < 3; i++) {
			// recreate rebuilds the activity as a configuration change does; with setup that is
			// four creations, yet no prompt appears, so recreations are not counted as launches.
			controller.recreate();
		}
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// The Theme and Display pages write their defaults when they first show.
		controller.pause();
		// With readAgain true only values still unset are written, and they match what the
		// activity already used, so resume finds no change and does not finish the activity to
		// restart it.
		PreferenceManager.setDefaultValues(app(), R.xml.theme_setting, true);
		PreferenceManager.setDefaultValues(app(), R.xml.display_settings, true);
		controller.resume();
		assertFalse(controller.get().isFinishing());
	}

	@Test
	public void settingsChangedElsewhereApplyOnReturn() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		Host.idle();
		controller.pause();
		// Both keys change while the activity is paused, so only its resume can apply them.
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("three_row_grid", true)
				.putString("theme_color", "2").commit();
		controller.resume();
		Host.idle();
		// theme_color is an index into the color array: value 2 selects its third entry, which the
		// static textColor of PlayQueueActivity must then hold.
		int color = app().getResources().getIntArray(R.array.color_rgbvalues_list)[2];
		assertEquals(color, PlayQueueActivity.textColor);
		// The Artists tab's grid takes three columns instead of two.
		ViewPager pager = (ViewPager) controller.get().findViewById(R.id.viewpager);
		GridView grid = null;
		for (int i = 0; i < pager.getChildCount(); i++) {
			// The page on screen is the child whose left edge equals the pager's scroll offset;
			// the other pages sit at other offsets.
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				grid = (GridView) pager.getChildAt(i).findViewById(R.id.songslist);
			}
		}
		assertEquals(3, grid.getNumColumns());
	}
}
