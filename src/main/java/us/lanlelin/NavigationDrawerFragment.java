/*
 * Builds a list-backed navigation drawer whose rows come from the drawer_items string array
 * together with ICONS. The host activity must implement NavigationDrawerCallbacks, because
 * onAttach casts it. The host must also call setUp once the views exist, which sets container,
 * drawerLayout and drawerToggle before closeDrawer or onOptionsItemSelected use them. A row tap
 * marks that row selected in the adapter, closes the drawer, then passes the position to the host.
 */
package us.lanlelin;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import us.lanlelin.winmusicmusicplayer.R;
import us.lanlelin.winmusicmusicplayer.activities.PlayQueueActivity;
import us.lanlelin.winmusicmusicplayer.adapters.DrawerListAdapter;

/**
 * The navigation drawer: Library, Now playing, Settings, Equalizer, Get Pro, Rate, More apps and
 * Feedback. A tap closes the drawer and goes to the host's callbacks.
 */
public class NavigationDrawerFragment extends Fragment implements AdapterView.OnItemClickListener {
	public interface NavigationDrawerCallbacks {
		void onNavigationDrawerItemSelected(int position);
	}

	/**
	 * Eight icons, handed to the adapter together with the drawer_items labels; keep this array in
	 * step with those labels.
	 */
	private static final int[] ICONS = { android.R.drawable.ic_menu_agenda,
			android.R.drawable.ic_media_play, android.R.drawable.ic_menu_preferences,
			android.R.drawable.ic_menu_manage, android.R.drawable.ic_menu_upload,
			android.R.drawable.btn_star_big_off, android.R.drawable.ic_menu_search,
			android.R.drawable.ic_menu_send };

	private NavigationDrawerCallbacks callbacks;
	private DrawerListAdapter adapter;
	private DrawerLayout drawerLayout;
	private View container;
	private ActionBarDrawerToggle drawerToggle;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException at attach time if the host does not implement
		// NavigationDrawerCallbacks.
		callbacks = (NavigationDrawerCallbacks) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this the fragment would not receive onOptionsItemSelected, and the toggle could
		// not react to home-button taps.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		ListView list = new ListView(getActivity());
		// The background follows PlayQueueActivity.isDarkTheme: black for the dark theme, white
		// otherwise.
		list.setBackgroundResource(PlayQueueActivity.isDarkTheme() ? R.color.black : R.color.white);
		adapter = new DrawerListAdapter(getActivity(),
				getResources().getStringArray(R.array.drawer_items), ICONS);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		return list;
	}

	/** Ties the drawer to the action bar's home button. */
	public void setUp(int fragmentId, DrawerLayout layout) {
		container = getActivity().findViewById(fragmentId);
		drawerLayout = layout;
		drawerToggle = new ActionBarDrawerToggle(getActivity(), layout, R.string.open_drawer,
				R.string.close_drawer);
		layout.setDrawerListener(drawerToggle);
		((ActionBarActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Matches the toggle's indicator to whether the drawer is open right now.
		drawerToggle.syncState();
	}

	public boolean isDrawerOpen() {
		// Returns false before setUp has run, while drawerLayout is still null.
		return drawerLayout != null && drawerLayout.isDrawerOpen(container);
	}

	public void closeDrawer() {
		// Depends on setUp having stored drawerLayout and container.
		drawerLayout.closeDrawer(container);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		adapter.setSelectedPosition(position);
		closeDrawer();
		callbacks.onNavigationDrawerItemSelected(position);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toggle consumes home-button taps and opens or closes the drawer; any other item
		// falls through to the default handling.
		return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
	}
}
