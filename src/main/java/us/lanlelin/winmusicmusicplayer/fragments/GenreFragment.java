/*
 * Shows the genres from a GenreLoader as a list or as a grid, chosen by
 * Settings2.isAscending("genre_layout") each time the view is created. onCreateView inflates the
 * matching layout and wires only that view, initViews starts loader 3 and registers a receiver,
 * and onLoadFinished wraps the result in a fresh SongListAdapter and attaches it to the same kind
 * of view. The setting must therefore not change between view creation and load; switching layout
 * from the options menu rewrites it and recreates the activity. Tapping a genre opens
 * BrowseTrackActivity, and its popup menu plays, queues, adds, shares or deletes the genre through
 * MusicService broadcasts and helper calls.
 */
package us.lanlelin.winmusicmusicplayer.fragments;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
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
import us.lanlelin.winmusicmusicplayer.activities.BrowseTrackActivity;
import us.lanlelin.winmusicmusicplayer.activities.MainActivity;
import us.lanlelin.winmusicmusicplayer.activities.PlayQueueActivity;
import us.lanlelin.winmusicmusicplayer.helpers.MusicUtils;
import us.lanlelin.winmusicmusicplayer.adapters.SongListAdapter;
import us.lanlelin.winmusicmusicplayer.listeners.PlaylistClickListener;
import us.lanlelin.winmusicmusicplayer.loaders.GenreLoader;
import us.lanlelin.winmusicmusicplayer.model.GenreEntry;
import us.lanlelin.winmusicmusicplayer.helpers.ActivityUtils;
import us.lanlelin.winmusicmusicplayer.helpers.PlaylistDialogs;
import us.lanlelin.winmusicmusicplayer.helpers.Settings2;

/**
 * Fragment showing the genres as a list or as a grid.
 */
public class GenreFragment extends BaseBrowseFragment implements
        LoaderManager.LoaderCallbacks<List<GenreEntry>>,
        AdapterView.OnItemClickListener, PlaylistClickListener {

    private LayoutInflater inflater;
    private SearchView searchView;
    /**
     * Set in initViews; a non-null value also marks that initViews has run.
     */
    ActionBarActivity activity;
    View rootView; // the root View of the fragment
    /**
     * Replaced on every non-empty load and null until the first one.
     */
    SongListAdapter adapter;
    private GenreReceiver receiver = new GenreReceiver();

    /**
     * Only one of gridView and listView is set, depending on the layout setting when the view was
     * created.
     */
    private GridView gridView;

    private ListView listView;

    @Override
    public Loader<List<GenreEntry>> onCreateLoader(int id, Bundle args) {
        // Created for loader id 3, which initViews and the REFRESH broadcast restart.
        return new GenreLoader(activity);
    }

    @Override
    public void onLoaderReset(Loader<List<GenreEntry>> loader) {
        if (adapter != null) {
            adapter.clearSongs();
        }
    }

    @Override
    public void onLoadFinished(Loader<List<GenreEntry>> loader, List<GenreEntry> data) {
        if (data != null && !data.isEmpty()) {
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            adapter = new SongListAdapter(data, inflater, this);
            // Must take the same branch as onCreateView, because the view for the other layout was
            // never created and is null.
            if (Settings2.isAscending("genre_layout")) {
                listView.setAdapter(adapter);
            } else {
                gridView.setAdapter(adapter);
            }
            adapter.notifyDataSetChanged();
        } else {
            // An empty or null result keeps the current adapter attached but empties it.
            if (adapter != null) {
                adapter.clearSongs();
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Both layouts use the id R.id.songslist for their list or grid view.
        if (Settings2.isAscending("genre_layout")) {
            rootView = inflater.inflate(R.layout.list_base, container,
                    false);
            listView = (ListView) rootView
                    .findViewById(R.id.songslist);
            // The adapter is null on first creation; when the view is created again it gets the
            // adapter from the previous load.
            listView.setAdapter(adapter);
            setupListView(listView);
        } else {
            rootView = inflater.inflate(R.layout.grid_base, container,
                    false);
            gridView = (GridView) rootView
                    .findViewById(R.id.songslist);
            gridView.setAdapter(adapter);
            setupListView(gridView);

        }

        // Needs the host activity; otherwise onActivityCreated calls initViews later.
        if (getActivity() != null) {
            initViews();
        }

        return rootView;
    }

    private void initViews() {

        activity = (ActionBarActivity) getActivity();
        setHasOptionsMenu(true);

        // The host is cast to MainActivity in grid mode, so grid mode expects that activity as
        // host.
        activity.getSupportLoaderManager().restartLoader(3, null, this);
        if (Settings2.isAscending("genre_layout")) {

            setScrollListener(listView,activity);
        } else {
            setScrollListener(gridView,activity);
            ((MainActivity) activity).setColumnCount(gridView);
        }

        // Handled in GenreReceiver.onReceive.
        IntentFilter iFilter = new IntentFilter("player.refresh");
        iFilter.addAction("MusicService.REFRESH");
        iFilter.addAction("Main1.LIST_CHANGED");
        activity.registerReceiver(receiver, iFilter);

    }

    @SuppressLint({ "InlinedApi", "NewApi" })
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs initViews only if onCreateView could not, keeping it to one call per view.
        if (activity == null) {
            initViews();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

        // The adapter position selects the genre, whose id, name and song count are passed on as
        // extras.
        GenreEntry genre = adapter.getSong(i);
        Intent startPlayQueueActivity = new Intent(activity,
                BrowseTrackActivity.class);
        startPlayQueueActivity.putExtra("genre_id", genre.getId());
        startPlayQueueActivity.putExtra("genre", genre.getName());
        startPlayQueueActivity.putExtra("no_of_songs", genre.getCount());
        ActivityUtils.startActivityWithFade(activity, startPlayQueueActivity);

    }

    @Override
    public void onDestroy() {
        // Pairs with the registerReceiver call in initViews.
        activity.unregisterReceiver(receiver);
        super.onDestroy();
    }

    private final class GenreReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            // REFRESH reloads the genres, player.refresh (matched ignoring case) only refreshes
            // the adapter's palette setting, and LIST_CHANGED reapplies the scroll listener or the
            // grid column count.
            if ("MusicService.REFRESH".equals(action)) {
                activity.getSupportLoaderManager().restartLoader(3, null,
                        GenreFragment.this);
            } else if ("player.refresh".equalsIgnoreCase(action)) {
                if (adapter != null) {
                    adapter.refreshPaletteSetting();
                }
            } else if ("Main1.LIST_CHANGED".equalsIgnoreCase(action)) {

                // In grid mode a true "scroll" extra reapplies the scroll listener; without it the
                // column count is recalculated.
                if (Settings2.isDescending("genre_layout")) {

                    if (intent.getBooleanExtra("scroll", false)) {
                        setScrollListener(gridView,context);  
                    } else {
                        ((MainActivity) activity).setColumnCount(gridView);
                    }
                } else {
                    setScrollListener(listView,context);
                }
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // The view-as menu is added only while the navigation drawer is closed; this casts the
        // host to MainActivity.
        if (!((MainActivity) activity).drawerFragment.isDrawerOpen()) {
            menuInflater.inflate(R.menu.genre_view_as, menu);
        }
        final MenuItem searchItem = menu.findItem(R.id.action_search);
        // Genres have no folder hierarchy, so the up item is hidden when present.
        if (menu.findItem(R.id.up) != null) {
            menu.findItem(R.id.up).setVisible(false);
        }
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setQuery("", true);
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public final void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    MenuItemCompat.collapseActionView(searchItem);
                    searchView.setQuery("", true);
                }
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            // Submitting only collapses the view; the filter set by typing stays as it is.
            public final boolean onQueryTextSubmit(String query) {
                MenuItemCompat.collapseActionView(searchItem);
                return false;
            }

            public final boolean onQueryTextChange(String newText) {
                if (adapter != null) {
                    adapter.getFilter().filter(newText);
                }

                return false;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts as handled; only the default case asks the superclass.
        boolean handled = true;

        switch (item.getItemId()) {
        case R.id.menu_view_as_simple:
            // setAscending selects the list layout and setDescending the grid, matching the checks
            // in onCreateView and onLoadFinished.
            Settings2.setAscending("genre_layout");
            restartActivity();
            break;
        case R.id.menu_view_as_grid:
            Settings2.setDescending("genre_layout");
            restartActivity();
            break;
        default:
            handled = super.onOptionsItemSelected(item);
            break;
        }

        return handled;
    }

    /**
     * Finishing and starting the activity's own intent rebuilds the screen, so the next
     * onCreateView reads the updated layout setting.
     */
    private void restartActivity() {
        
        // reset the last used tab, then recreate the activity with the new layout
        Settings2
        .setLastUsedTab(PlayQueueActivity.currentTab);
        getActivity().overridePendingTransition(android.R.anim.fade_in,
                android.R.anim.fade_out);
        getActivity().finish();
        getActivity().overridePendingTransition(android.R.anim.fade_in,
                android.R.anim.fade_out);
        startActivity(getActivity().getIntent());
    }

    /**
     * Takes AbsListView so the list and the grid share the same click and fast-scroll setup.
     */
    private void setupListView(final AbsListView listView) {
        listView.setOnItemClickListener(this);
        listView.setFastScrollEnabled(true);

    }

    @Override
    public final void onPlaylistAction(View anchorView,
            final GenreEntry genre) {
        // Popup for one genre row, reached through PlaylistClickListener from the adapter.
        PopupMenu popupMenu = new PopupMenu(activity, anchorView);
        popupMenu.inflate(R.menu.genre_fragment_menu);
        popupMenu.show();

        popupMenu
                .setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public final boolean onMenuItemClick(
                            MenuItem item) {
                        boolean handled = true;
                        switch (item.getItemId()) {
                        // play sends only the genre id; play next and add to queue send
                        // QUEUE_GENRE with pos 1 and 0.
                        case R.id.play:
                            Intent playGenre = new Intent("MusicService.PLAY_GENRE");
                            playGenre.putExtra("id",
                                    genre.getId());
                            activity.sendBroadcast(playGenre);
                            break;
                        case R.id.play_next:
                            Intent queueNextGenre = new Intent(
                                    "MusicService.QUEUE_GENRE");
                            queueNextGenre.putExtra("id",
                                    genre.getId());
                            queueNextGenre.putExtra("pos", 1);
                            activity.sendBroadcast(queueNextGenre);
                            break;
                        case R.id.add_to_queue:
                            Intent queueGenre = new Intent(
                                    "MusicService.QUEUE_GENRE");
                            queueGenre.putExtra("id",
                                    genre.getId());
                            queueGenre.putExtra("pos", 0);
                            activity.sendBroadcast(queueGenre);
                            break;
                        case R.id.add_to_playlist:
                            PlaylistDialogs.showAddGenreDialog(
                                    activity, genre.getId());
                            break;

                        case R.string.share:
                            ((PlayQueueActivity) activity).shareTrackInfo(genre.getName(), "");
                            break;
                        case R.id.delete:
                            // All songs of the genre are looked up by its id and passed to
                            // deleteSongs together.
                            MusicUtils.deleteSongs(activity, MusicUtils.getSongsByGenre(activity, genre.getId()));
                            break;

                        default:
                            // Unknown items are logged and return false so the click is not
                            // consumed.
                            Log.e("BrowseAlbums",
                                    "Unknown menu item pressed");
                            handled = false;
                            break;
                        }
                        return handled;
                    }
                });
    }

}
