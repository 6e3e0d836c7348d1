/*
 * Hosts the library screen inside a navigation drawer, with the player panel from
 * PlayQueueActivity. On creation it loads the theme and colours before super.onCreate, adds the
 * library fragment on a fresh start only, and starts recording which settings keys change. On
 * return to the front, onResume applies those recorded changes. A theme or tab-set change restarts
 * the activity; any other change reloads colours and views and sends broadcasts for list and
 * artwork keys. The recorded set is then cleared.
 */
package us.lanlelin.winmusicmusicplayer.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.MenuItem;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import us.lanlelin.NavigationDrawerFragment;
import us.lanlelin.winmusicmusicplayer.MusicService;
import us.lanlelin.winmusicmusicplayer.R;
import us.lanlelin.winmusicmusicplayer.b.PurchasePrompt;
import us.lanlelin.winmusicmusicplayer.fragments.MainFragment;
import us.lanlelin.winmusicmusicplayer.helpers.ArtworkLoader;
import us.lanlelin.winmusicmusicplayer.helpers.Settings2;

/**
 * The launcher: the library tabs, the navigation drawer and the player panel.
 */
public class MainActivity extends PlayQueueActivity {
	/**
	 * Static so other screens can read them. loadColors sets all of them from the current theme's
	 * textColor.
	 */
	public static int timeTextColor, selectedTextColor, selectedTintColor;
	public static ColorFilter colorFilter;

	/**
	 * A change to any of these keys makes onResume broadcast a list refresh without scrolling.
	 */
	private static final List<String> LIST_KEYS = Arrays.asList("show_divider", "use_card_list",
			"three_row_grid");
	/**
	 * A change to any of these keys makes onResume broadcast a player refresh with "card" set.
	 */
	private static final List<String> ART_KEYS = Arrays.asList("use", "use_list",
			"load_album_art", "letter_placeholder", "use_card_list");

	/** The settings changed while another screen was in front, applied on return. */
	private final Set<String> changedKeys = new HashSet<String>();
	/** The tabs shown when this activity was created. */
	private String createdTabs;
	/**
	 * Only records the key, so changes made on a settings screen are applied together when this
	 * activity resumes.
	 */
	private final SharedPreferences.OnSharedPreferenceChangeListener settingsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
		@Override
		public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
			changedKeys.add(key);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Settings2.init(this);
		// Remembered so onResume can tell whether the base theme changed while away.
		themeMode = Settings2.getBaseThemeIndex();
		loadColors();
		Settings2.loadThreeRowGrid();
		// The theme must be applied before super.onCreate, which builds the window with it.
		applyThemeTo(this);
		super.onCreate(savedInstanceState);
		setContentView(isDarkTheme() ? R.layout.activity_main_dark : R.layout.activity_main);
		applyActionBarColors(getSupportActionBar());
		setupSlidingPanel();
		bindViews();

		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerFragment = (NavigationDrawerFragment) getSupportFragmentManager()
				.findFragmentById(R.id.navigation_drawer);
		drawerFragment.setUp(R.id.navigation_drawer, drawerLayout);
		// A turn of the phone rebuilds the activity with its saved state: no new launch.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.main_container, new MainFragment()).commit();
			PurchasePrompt.maybeShowPurchase(this);
		}
		// Unregistered in onDestroy, so a finished instance stops recording keys.
		Settings2.getPreferences().registerOnSharedPreferenceChangeListener(settingsListener);
		// A snapshot to compare in onResume; a different tab set needs the activity rebuilt.
		createdTabs = shownTabs();
		// The "notify" extra also arrives through onNewIntent, so both paths schedule the panel
		// the same way.
		scheduleAutoExpand(getIntent().getBooleanExtra("notify", false));
	}

	private void loadColors() {
		loadTextColor();
		// The service's accent colour follows the theme's text colour.
		MusicService.accentColor = textColor;
		timeTextColor = isDarkTheme() ? Color.LTGRAY : Color.DKGRAY;
		selectedTextColor = selectedTintColor = textColor;
		colorFilter = new PorterDuffColorFilter(textColor, PorterDuff.Mode.MULTIPLY);
		ArtworkLoader.getPaletteColors();
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		scheduleAutoExpand(intent.getBooleanExtra("notify", false));
	}

	/** Applies what changed in the settings: a restart, the colours, or the lists' broadcasts. */
	@Override
	protected void onResume() {
		super.onResume();
		// No key changed while away, so nothing is reloaded.
		if (changedKeys.isEmpty()) {
			return;
		}
		// A settings page writes its defaults when it first shows them: only a new value restarts.
		if (Settings2.getBaseThemeIndex() != themeMode || !shownTabs().equals(createdTabs)) {
			// Finishing and restarting with the same intent rebuilds the activity under the new
			// theme or tabs.
			finish();
			startActivity(getIntent());
		} else {
			// The order follows onCreate: colours are loaded before the filters and views that use
			// them.
			loadColors();
			Settings2.loadThreeRowGrid();
			initColorFilters();
			applyColors();
			applyActionBarColors(getSupportActionBar());
			loadSwipeActions();
			updateBottomPadding();
			refreshArtwork();
			if (!Collections.disjoint(LIST_KEYS, changedKeys)) {
				sendBroadcast(new Intent("Main1.LIST_CHANGED").putExtra("scroll", false));
			}
			if (changedKeys.contains("pause_on_scroll")) {
				// A separate broadcast with "scroll" true. When both kinds of key change, both
				// broadcasts go out.
				sendBroadcast(new Intent("Main1.LIST_CHANGED").putExtra("scroll", true));
			}
			if (!Collections.disjoint(ART_KEYS, changedKeys)) {
				sendBroadcast(new Intent("player.refresh").putExtra("card", true));
			}
		}
		// Cleared so the next resume applies only new changes.
		changedKeys.clear();
	}

	/** The tabs MainFragment shows: each tab's digit that the chosen tabs hold. */
	private static String shownTabs() {
		// Keeps only the digits '0' to '6', in ascending order, each once. A chosen "52x2" gives
		// "25", so reordering the same tabs does not count as a change.
		String chosen = Settings2.getChosenTabs();
		StringBuilder shown = new StringBuilder();
		for (char tab = '0'; tab <= '6'; tab++) {
			if (chosen.indexOf(tab) >= 0) {
				shown.append(tab);
			}
		}
		return shown.toString();
	}

	@Override
	protected void onDestroy() {
		Settings2.getPreferences().unregisterOnSharedPreferenceChangeListener(settingsListener);
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.freeapp) {
			PurchasePrompt.showPurchaseDialog(this);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// Back closes an open drawer first and leaves the activity only when the drawer is already
		// closed.
		if (drawerFragment.isDrawerOpen()) {
			drawerFragment.closeDrawer();
		} else {
			super.onBackPressed();
		}
	}
}
