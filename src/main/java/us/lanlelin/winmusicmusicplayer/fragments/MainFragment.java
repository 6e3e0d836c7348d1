/*
 * Builds the main screen's swipeable tabs by inflating a layout that holds a ViewPager and a tab
 * strip, adding one page for each digit found in the chosen-tabs setting in a fixed order, and
 * then picking a starting page. setupTabs is called from onCreateView when an activity is already
 * attached, and from onActivityCreated only if the activity field is still null. A preference
 * listener is registered in onCreate or onActivityCreated and removed in onDestroy; it restyles
 * the strip when the theme color key changes. On destroy the current page is saved as the last
 * used tab.
 */
package us.lanlelin.winmusicmusicplayer.fragments;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.astuetz.PagerSlidingTabStrip;

import us.lanlelin.winmusicmusicplayer.R;
import us.lanlelin.winmusicmusicplayer.activities.MainActivity;
import us.lanlelin.winmusicmusicplayer.pager.TabsAdapter;
import us.lanlelin.winmusicmusicplayer.helpers.Settings2;

public final class MainFragment extends Fragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Holds the host activity; it stays null only when neither onCreate nor onCreateView saw an
     * attached activity, and onActivityCreated uses that to decide whether it still has to
     * register the listener and build the tabs.
     */
    ActionBarActivity activity;
    private View rootView;
    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;

    TabsAdapter tabAdapter;

    boolean isInitialized = false;

    static public int defaultTabIndex = 3;

    static public final int sdkVersion = Build.VERSION.SDK_INT;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        MainActivity.isDarkTheme();

        rootView = inflater.inflate(R.layout.main_fragment, container, false);

        // This requires the MainActivity.
        if (getActivity() != null) {
            activity = (ActionBarActivity) getActivity();
            setupTabs();
        }

        return rootView;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() != null) {
            activity = (ActionBarActivity) getActivity();

            SharedPreferences sp = Settings2.getPreferences();
            sp.registerOnSharedPreferenceChangeListener(this);
        }

    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (activity == null) {
            activity = (ActionBarActivity) getActivity();

            SharedPreferences sp = Settings2.getPreferences();
            sp.registerOnSharedPreferenceChangeListener(this);

            setupTabs();
        }

        setHasOptionsMenu(true);
    }

    private void setupTabs() {
        // Both views come from rootView, so onCreateView must have inflated it before this runs.
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        tabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.tabs);

        // Runs here because applyTheme does nothing while tabStrip is null, so this is the first
        // point at which the strip can be styled.
        applyTheme();

        tabAdapter = new TabsAdapter(activity, this, viewPager, tabStrip);

        // Each digit 0 to 6 turns on one tab, and pages are added in digit order whatever the
        // string's order, so "531" gives Recents, Artists, Songs; a repeated digit adds nothing
        // more.
        String selected = Settings2.getChosenTabs();

        if (selected != null && selected.contains("0")) {
            tabAdapter.addPage(PlaylistsFragment.class, getResources().getString(R.string.playlist));
        }
        if (selected.contains("1")) {
            tabAdapter.addPage(AlbumFragment.class, getResources().getString(R.string.recents));
        }
        if (selected.contains("2")) {
            tabAdapter.addPage(GenreFragment.class, getResources().getString(R.string.genres));
        }
        if (selected.contains("3")) {
            tabAdapter.addPage(BrowseArtistsFragment.class, getResources().getString(R.string.artists));
        }
        if (selected.contains("4")) {
            tabAdapter.addPage(BrowseAlbumsFragment.class, getResources().getString(R.string.albums));
        }
        if (selected.contains("5")) {
            tabAdapter.addPage(SongsFragment.class, getResources().getString(R.string.songs));
        }
        if (selected.contains("6")) {
            tabAdapter.addPage(FolderFragment.class, getResources().getString(R.string.folders));
        }
        // The strip read the pager's pages when it was given the pager, before these were added.
        tabStrip.notifyDataSetChanged();

        // Retrieve defaultTab and set the viewPager to that index
        final int defaultTab = Settings2.getDefaultPage();
        // A setting of 7 restores the page saved in onDestroy; otherwise an index past the end
        // falls back to the last page, e.g. default 5 with three pages selects index 2, and with
        // no pages nothing is selected.
        if (defaultTab == 7) {
            int lastUsed = Settings2.getLastUsedTab();
            viewPager.setCurrentItem(lastUsed);
        } else if (defaultTab < tabAdapter.getCount()) {
            viewPager.setCurrentItem(defaultTab);
        } else if (tabAdapter.getCount() > 0) {
            viewPager.setCurrentItem(tabAdapter.getCount() - 1);
        }
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Only the theme color key restyles; the match ignores case.
        if (key.equalsIgnoreCase("theme_color")) {
            applyTheme();
        }
    }

    /**
     * Solid action bars take the theme color; otherwise a black or white drawable is chosen to
     * match the dark or light theme.
     */
    private void applyTheme() {
        if (tabStrip != null) {
            if (Settings2.isSolidActionBar()) {
                tabStrip.setBackgroundColor(Settings2.getThemeColor(activity));
            } else {
                if (MainActivity.isDarkTheme()) {
                    tabStrip.setBackgroundResource(R.drawable.black_background);
                } else {
                    tabStrip.setBackgroundResource(R.drawable.white_background);
                }
            }

            tabStrip.setShouldExpand(true);
        }
    }

    @Override
    public final void onDestroy() {
        // This saved index is what a default page setting of 7 restores next time; the listener is
        // removed here to pair with its registration.
        Settings2.setLastUsedTab(viewPager.getCurrentItem());
        Settings2.getPreferences().unregisterOnSharedPreferenceChangeListener(this);

        super.onDestroy();
    }

}
