/*
 * Shows the library's artists as a list or a grid, chosen by the artist_layout setting, and lets
 * the user open an artist's albums, sort, filter, play, queue, share and delete. onCreateView
 * inflates one of the two views. Then initialize runs, from onCreateView when the activity is
 * attached and from onActivityCreated otherwise; it starts loader 2, installs the scroll listener
 * and registers a broadcast receiver. Each non-empty load result gets a new AlbumListAdapter
 * attached to the inflated view. Sort choices and refresh broadcasts restart the loader, layout
 * changes recreate the activity, and onDestroy unregisters the receiver.
 */
package us.lanlelin.winmusicmusicplayer.fragments;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import java.util.List;

import us.lanlelin.winmusicmusicplayer.R;
import us.lanlelin.winmusicmusicplayer.activities.BrowseAlbumActivity;
import us.lanlelin.winmusicmusicplayer.activities.MainActivity;
import us.lanlelin.winmusicmusicplayer.activities.PlayQueueActivity;
import us.lanlelin.winmusicmusicplayer.helpers.MusicUtils;
import us.lanlelin.winmusicmusicplayer.adapters.AlbumListAdapter;
import us.lanlelin.winmusicmusicplayer.loaders.ArtistLoader;
import us.lanlelin.winmusicmusicplayer.helpers.ActivityUtils;
import us.lanlelin.winmusicmusicplayer.helpers.PlaylistDialogs;
import us.lanlelin.winmusicmusicplayer.helpers.Settings2;
import us.lanlelin.winmusicmusicplayer.listeners.ArtistClickListener;
import us.lanlelin.winmusicmusicplayer.model.ArtistEntry;

public class BrowseArtistsFragment extends BaseBrowseFragment implements LoaderManager.LoaderCallbacks, AdapterView.OnItemClickListener, ArtistClickListener {

    // Member Fields
    ActionBarActivity activity;
    /**
     * Null until the first non-empty load, and each later non-empty load replaces it, so every use
     * checks it for null.
     */
    AlbumListAdapter adapter;
    /**
     * onCreateView assigns only the view that matches artist_layout. Later code picks between the
     * two with the same setting check.
     */
    private GridView gridView;
    private ListView listView;
    View rootView;
    /**
     * Registered in initialize and unregistered in onDestroy.
     */
    private ArtistReceiver receiver = new ArtistReceiver();
    private LayoutInflater inflater;
    private SearchView searchView;

    /**
     * Takes the artist list from loader 2. A null or empty result clears the current adapter. A
     * non-empty list builds a new adapter and attaches it to the list when artist_layout is
     * ascending and to the grid otherwise.
     */
    public void onLoadFinished(android.support.v4.content.Loader loader, Object data) {
        List<ArtistEntry> artists = (List<ArtistEntry>) data;

        if ((artists == null) || artists.isEmpty()) {
            if (adapter != null) {
                adapter.clear();
            }
        } else {
            // Relies on the activity field having been set by initialize.
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            adapter = new AlbumListAdapter(artists, inflater, this);

            if (Settings2.isAscending("artist_layout")) {
                listView.setAdapter(adapter);
            } else {
                gridView.setAdapter(adapter);
            }

            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Inflates list_base or grid_base according to artist_layout; both expose their view as
     * songslist. On first creation the adapter is still null, and onLoadFinished supplies it
     * later.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (Settings2.isAscending("artist_layout")) {
            rootView = inflater.inflate(R.layout.list_base, container, false);
            listView = (ListView) rootView.findViewById(R.id.songslist);
            listView.setAdapter(adapter);
            setUpList(listView);
        } else {
            rootView = inflater.inflate(R.layout.grid_base, container, false);
            gridView = (GridView) rootView.findViewById(R.id.songslist);
            gridView.setAdapter(adapter);
            setUpList(gridView);
        }

        // If the fragment is not attached yet, initialization is left to onActivityCreated.
        if (getActivity() != null) {
            initialize();
        }

        return rootView;
    }

    /**
     * Sets activity, enables the options menu and starts loader 2, which calls onCreateLoader and
     * later onLoadFinished. It then installs the scroll listener, sets the grid's column count,
     * routes volume keys to the music stream and registers the receiver for three actions.
     */
    private void initialize() {
        activity = (ActionBarActivity) getActivity();

        setHasOptionsMenu(true);
        activity.getSupportLoaderManager().restartLoader(2, null, this);

        if (Settings2.isAscending("artist_layout")) {
            setScrollListener(listView, activity);
        } else {
            setScrollListener(gridView, activity);
            ((MainActivity) activity).setColumnCount(gridView);
        }

        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        IntentFilter iFilter = new IntentFilter("player.refresh");
        iFilter.addAction("MusicService.REFRESH");
        iFilter.addAction("Main1.LIST_CHANGED");
        activity.registerReceiver(receiver, iFilter);
    }

    /**
     * Calls initialize only when onCreateView could not, since a second call would register the
     * receiver again.
     */
    @SuppressLint({"InlinedApi", "NewApi"})
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (activity == null) {
            initialize();
        }

    }

    public void onResume() {
        super.onResume();
    }

    /**
     * Balances the receiver registration made in initialize.
     */
    public void onDestroy() {
        activity.unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * The adapter's item id for the clicked row is sent as artist_id, and the name comes from the
     * entry at the same position. The album browser opens with both values.
     */
    public void onItemClick(AdapterView adapterView, View view, int i, long id) {
        Intent intent = new Intent(activity, BrowseAlbumActivity.class);
        intent.putExtra("artist_id", id);
        intent.putExtra("artist", adapter.getAlbum(i).getName());
        ActivityUtils.startActivityWithFade(activity, intent);
    }

    /**
     * The sort menu is added only while the drawer is closed. The search and up items are then
     * looked up in the menu as it stands.
     */
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        if (!((MainActivity) activity).drawerFragment.isDrawerOpen()) {
            menuInflater.inflate(R.menu.artist_sort_by, menu);
        }

        final MenuItem searchItem = menu.findItem(R.id.action_search);
        if (menu.findItem(R.id.up) != null) {
            menu.findItem(R.id.up).setVisible(false);
        }
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setQuery("", true);

        // When the search field loses focus it collapses and its text is cleared, which resets the
        // filter through onQueryTextChange.
        searchView.setOnQueryTextFocusChangeListener(new android.view.View.OnFocusChangeListener() {
            public final void onFocusChange(View view, boolean flag) {
                if (!flag) {
                    MenuItemCompat.collapseActionView(searchItem);
                    searchView.setQuery("", true);
                }
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            // Submitting collapses the field and resets the filter with an empty string. Returning
            // false keeps the default handling.
            public final boolean onQueryTextSubmit(String s) {
                MenuItemCompat.collapseActionView(searchItem);

                if (adapter != null) {
                    adapter.getFilter().filter("");
                }

                return false;
            }
            // Filters while the user types. The adapter is null until the first load.
            public final boolean onQueryTextChange(String s) {
                if (adapter != null) {
                    adapter.getFilter().filter(s);
                }
                return false;
            }
        });
    }

    /**
     * Reached for loader id 2 from initialize, from sortBy and from the receiver's refresh action.
     */
    public android.support.v4.content.Loader<List<ArtistEntry>> onCreateLoader(int i, Bundle bundle) {
        return new ArtistLoader(activity);
    }

    public void onLoaderReset(android.support.v4.content.Loader loader) {
        if (adapter != null) {
            adapter.clear();
        }
    }

    /**
     * Sort items store an order clause over artist columns (for example "number_of_albums DESC"
     * puts artists with the most albums first) and then reload. Layout items flip artist_layout
     * and recreate the activity so the other view is inflated. Any other item goes to the
     * superclass.
     */
    public boolean onOptionsItemSelected(MenuItem menuitem) {
        boolean flag = true;

        switch (menuitem.getItemId()) {

            // Sort options
            case R.id.menu_sort_by_az:
                sortBy("artist_key");
                break;
            case R.id.menu_sort_by_za:
                sortBy("artist_key DESC");
                break;
            case R.id.menu_sort_by_number_of_albums:
                sortBy("number_of_albums DESC");
                break;
            case R.id.menu_sort_by_number_of_songs:
                sortBy("number_of_tracks DESC");
                break;

            // Layout options
            case R.id.menu_view_as_simple:
                Settings2.setAscending("artist_layout");
                recreateActivity();
                break;
            case R.id.menu_view_as_grid:
                Settings2.setDescending("artist_layout");
                recreateActivity();
                break;

            default:
                flag = super.onOptionsItemSelected(menuitem);
                break;
        }

        return flag;
    }

    /**
     * Stores the current tab, then finishes the activity and restarts it from its own intent with
     * fade animations.
     */
    private void recreateActivity() {
        Settings2.setLastUsedTab(PlayQueueActivity.currentTab);
        getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        getActivity().finish();
        getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        startActivity(getActivity().getIntent());
    }

    /**
     * Saves the order before restarting loader 2, so the new load is created after the setting has
     * changed.
     */
    private void sortBy(String s) {
        Settings2.setArtistSortOrder(s);
        activity.getSupportLoaderManager().restartLoader(2, null, this);
    }

    private void setUpList(AbsListView absListView) {
        absListView.setOnItemClickListener(this);
        absListView.setFastScrollEnabled(true);
    }

    /**
     * Opens the Artist menu
     *
     * @param view The corresponding view
     * @param entry The current entry
     */
    @Override
    public final void onArtistAction(View view, final ArtistEntry entry) {
        PopupMenu popupMenu = new PopupMenu(activity, view);
        popupMenu.inflate(R.menu.artist_fragment_menu);
        popupMenu.show();
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public final boolean onMenuItemClick(MenuItem item) {
                // Every known item counts as handled; only unknown ids return false.
                boolean retval = true;
                Intent intent = null;

                // Play sends PLAY_ARTIST with the artist id. Play next and add to queue both send
                // QUEUE_ARTIST with that id and pos 1 or 0 respectively.
                switch (item.getItemId()) {
                    case R.id.play:
                        intent = new Intent("MusicService.PLAY_ARTIST");
                        intent.putExtra("id", entry.getId());
                        activity.sendBroadcast(intent);
                        break;
                    case R.id.play_next:
                        intent = new Intent("MusicService.QUEUE_ARTIST");
                        intent.putExtra("id", entry.getId());
                        intent.putExtra("pos", 1);
                        activity.sendBroadcast(intent);
                        break;
                    case R.id.add_to_queue:
                        intent = new Intent("MusicService.QUEUE_ARTIST");
                        intent.putExtra("id", entry.getId());
                        intent.putExtra("pos", 0);
                        activity.sendBroadcast(intent);
                        break;
                    case R.id.add_to_playlist:
                        PlaylistDialogs.showAddArtistDialog(activity, entry.getId());
                        break;
                    // The artist's name fills both arguments of shareTrackInfo.
                    case R.string.share:
                        ((PlayQueueActivity) activity).shareTrackInfo(entry.getName(), entry.getName());
                        break;
                    case R.id.delete:
                        // Gathers every song by the artist's id and passes them to deleteSongs.
                        MusicUtils.deleteSongs(activity, MusicUtils.getSongsByArtist(activity, entry.getId()));
                        break;
                    default:
                        Log.e("BrowseArtists", "Unknown menu item pressed");
                        retval = false;
                        break;
                }

                return retval;
            }
        });
    }

    /**
     * Matches REFRESH exactly and the other two actions ignoring case. REFRESH restarts loader 2,
     * and player.refresh refreshes the adapter if it exists. LIST_CHANGED resets the scroll
     * listener or the grid's column count.
     */
    private final class ArtistReceiver extends BroadcastReceiver {

        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("MusicService.REFRESH".equals(action)) {
                activity.getSupportLoaderManager().restartLoader(2, null, BrowseArtistsFragment.this);
            } else if ("player.refresh".equalsIgnoreCase(action)) {
                if (adapter != null) {
                    adapter.refresh();
                }
            } else if ("Main1.LIST_CHANGED".equalsIgnoreCase(action)) {
                // Descending means grid. The scroll extra defaults to false, so without it the
                // grid's column count is recomputed instead of its listener being reset.
                if (Settings2.isDescending("artist_layout")) {
                    if (intent.getBooleanExtra("scroll", false)) {
                        setScrollListener(gridView, context);
                    } else {
                        ((MainActivity) activity).setColumnCount(gridView);
                    }
                } else {
                    setScrollListener(listView, context);
                }
            }
        }
    }
}
