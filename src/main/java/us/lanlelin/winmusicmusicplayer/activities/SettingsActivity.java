/*
 * Shows a list of settings pages and, when one is tapped, swaps that page into the container on
 * the back stack, so Back returns to the list. The theme is chosen before super.onCreate. The
 * action bar and status bar are then coloured by applyThemeColor, which other code can call again
 * with a new colour. The list fragment is added only on a fresh start; after a rotation the
 * fragment manager restores whichever page was shown.
 */
package us.lanlelin.winmusicmusicplayer.activities;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.readystatesoftware.systembartint.SystemBarTintManager;

import us.lanlelin.winmusicmusicplayer.R;
import us.lanlelin.winmusicmusicplayer.helpers.Settings2;
import us.lanlelin.winmusicmusicplayer.settings.AboutFragment;
import us.lanlelin.winmusicmusicplayer.settings.AlbumArtSettingsFragment;
import us.lanlelin.winmusicmusicplayer.settings.AudioSettingsFragment;
import us.lanlelin.winmusicmusicplayer.settings.DisplaySettingsFragment;
import us.lanlelin.winmusicmusicplayer.settings.GestureSettingsFragment;
import us.lanlelin.winmusicmusicplayer.settings.HeadsetSettingsFragment;
import us.lanlelin.winmusicmusicplayer.settings.OperationSettingsFragment;
import us.lanlelin.winmusicmusicplayer.settings.ScrobblingSettingsFragment;
import us.lanlelin.winmusicmusicplayer.settings.ThemeSettingsFragment;

/**
 * Lists the settings pages and shows the one tapped in the container, on the back stack.
 */
public class SettingsActivity extends ActionBarActivity {

	/**
	 * Created on first need and reused, so repeated colour changes do not build a new manager each
	 * time.
	 */
	private SystemBarTintManager tintManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Settings2.init(this);
		setTheme(Settings2.getBaseThemeIndex() == 1 ? R.style.AppTheme_Dark : R.style.AppTheme_Light);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		applyThemeColor(Settings2.getThemeColor(this));
		if (savedInstanceState == null) {
			// Skipped when state is restored, since the fragment manager brings back the shown
			// page and adding the index again would stack it.
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, new IndexFragment()).commit();
		}
	}

	@SuppressWarnings("deprecation")
	public void applyThemeColor(int color) {
		ActionBar actionBar = getSupportActionBar();
		// A solid bar takes the given colour. Otherwise it gets the plain black or white
		// background of the base theme, and the colour only tints the status bar.
		if (Settings2.isSolidActionBar()) {
			actionBar.setBackgroundDrawable(new ColorDrawable(color));
		} else {
			actionBar.setBackgroundDrawable(getResources().getDrawable(
					Settings2.getBaseThemeIndex() == 1 ? R.drawable.black_background
							: R.drawable.white_background));
		}
		if (Settings2.isTintedStatusBar()) {
			if (tintManager == null) {
				tintManager = new SystemBarTintManager(this);
			}
			// Tinting is turned on only here. If the setting is off, an existing manager is left
			// as it was.
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintColor(color);
		}
	}

	/**
	 * The index of the pages, in the order of settings_pages.
	 */
	public static class IndexFragment extends ListFragment {
		/**
		 * Row i of the settings_pages array opens PAGES[i], so both must list the pages in the
		 * same order and in equal number. A longer array would index past PAGES.
		 */
		private static final Class<?>[] PAGES = { ThemeSettingsFragment.class,
				DisplaySettingsFragment.class, AlbumArtSettingsFragment.class,
				AudioSettingsFragment.class, GestureSettingsFragment.class,
				HeadsetSettingsFragment.class, OperationSettingsFragment.class,
				ScrobblingSettingsFragment.class, AboutFragment.class };

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setListAdapter(ArrayAdapter.createFromResource(getActivity(),
					R.array.settings_pages, android.R.layout.simple_list_item_1));
		}

		@Override
		public void onResume() {
			super.onResume();
			// Reset on every resume because an open page can change the title, and Back resumes
			// this list.
			getActivity().setTitle(R.string.settings);
		}

		@Override
		public void onListItemClick(ListView l, View v, int position, long id) {
			// replace plus addToBackStack lets Back pop the page and bring the index back.
			getFragmentManager().beginTransaction()
					.replace(R.id.container, Fragment.instantiate(getActivity(), PAGES[position].getName()))
					.addToBackStack(null).commit();
		}
	}
}
