/*
 * Lists all songs from a SongLoader under loader id 0 and keeps the list current through
 * broadcasts; tapping a row broadcasts a play-all request with that row's position and id. init()
 * records the host activity, starts the loader, sets up scrolling, clicks, the context menu, fast
 * scroll and text filtering on the list, and registers SongReceiver for refresh, metadata and
 * list-changed actions. It runs from onCreateView when an activity is attached, otherwise from
 * onActivityCreated. Sort menu items store a sort order in settings and restart the loader.
 * scrollPosition is set when a refresh reload is requested and read by onLoadFinished when the new
 * list arrives.
 */
package us.lanlelin.winmusicmusicplayer.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

import us.lanlelin.winmusicmusicplayer.R;
import us.lanlelin.winmusicmusicplayer.adapters.TrackListAdapter;
import us.lanlelin.winmusicmusicplayer.activities.MainActivity;
import us.lanlelin.winmusicmusicplayer.listeners.TrackClickListener;
import us.lanlelin.winmusicmusicplayer.loaders.SongLoader;
import us.lanlelin.winmusicmusicplayer.helpers.Settings2;
import us.lanlelin.winmusicmusicplayer.model.Song;

public class SongsFragment extends BaseBrowseFragment implements LoaderManager.LoaderCallbacks, AdapterView.OnItemClickListener, TrackClickListener {

    View rootView;
    // Adapter for the list view
    TrackListAdapter adapter;
    ActionBarActivity activity;

    private LayoutInflater inflater;
    private ListView songList;
    private SearchView searchView;
    /**
     * One instance per fragment, registered in init and unregistered in onDestroy.
     */
    private SongReceiver refreshReceiver = new SongReceiver();

    /**
     * Row to select after the next load; 0 shows the top, and only the refresh branch of
     * SongReceiver changes it.
     */
    int scrollPosition = 0;

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The cast holds because onCreateLoader returns a SongLoader typed for List<Song>.
        List<Song> values = (List<Song>) data;

        //noinspection unchecked
        if (values != null && !values.isEmpty()) {
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            adapter = new TrackListAdapter(values, inflater, this);

            MainActivity.updateDividerVisibility(songList);
            songList.setAdapter(adapter);
            // The saved row is only applied if it exists, e.g. a saved 40 with 30 songs leaves the
            // new list at its start.
            if (songList.getCount() > scrollPosition) {
                songList.setSelection(scrollPosition);
            }

            adapter.notifyDataSetChanged();
        } else {
            // Null or empty results clear the old adapter instead of replacing it.
            if (adapter != null) {
                adapter.clear();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.list_base, container, false);

        songList = (ListView) rootView.findViewById(R.id.songslist);
        if (getActivity() != null) {
            init();
        }

        return rootView;
    }

    private void init() {
        activity = (ActionBarActivity) getActivity();

        // Id 0 is shared with reload and sortSongs, so any of them replaces the running load.
        activity.getSupportLoaderManager().restartLoader(0, null, this);

        setHasOptionsMenu(true);

        setScrollListener(songList, activity);

        songList.setOnItemClickListener(this);
        registerForContextMenu(songList);

        // Set fast scroller
        songList.setFastScrollEnabled(true);

        songList.setTextFilterEnabled(true);

        // These actions must match the branches in SongReceiver.
        IntentFilter iF = new IntentFilter("player.refresh");
        iF.addAction("MusicService.REFRESH");
        iF.addAction("MusicService.META_CHANGED");
        iF.addAction("Main1.LIST_CHANGED");
        activity.registerReceiver(refreshReceiver, iF);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (activity == null) {
            init();
        }

    }

    @Override
    public final void onTrackAction(View view, Song song, int position) {
        ((MainActivity) activity).showPopup(view, song, position);
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in init.
        activity.unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }

    public final void reload() {
        activity.getSupportLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Sends the tapped row's position and its adapter row id with the play-all action.
        Intent intent = new Intent("MusicService.PLAY_ALL");
        intent.putExtra("pos", position);
        intent.putExtra("id", id);
        activity.sendBroadcast(intent);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The sort items are only added while the drawer is closed; the cast requires the host to
        // be MainActivity.
        if (!((MainActivity) activity).drawerFragment.isDrawerOpen()) {
            inflater.inflate(R.menu.song_sort_by, menu);
        }
        final MenuItem searchItem = menu.findItem(R.id.action_search);

        MenuItem up = menu.findItem(R.id.up);
        if (up != null) up.setVisible(false);

        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        // Starts each menu build with an empty query, before any listener is attached.
        searchView.setQuery("", true);

        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus collapses the search item and empties the query, which resets the
                // filter through onQueryTextChange.
                if (!hasFocus) {
                    MenuItemCompat.collapseActionView(searchItem);
                    searchView.setQuery("", true);
                }
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                if (adapter != null) {
                    // Submitting clears the filter; returning false leaves SearchView's default
                    // submit handling in place.
                    adapter.getFilter().filter("");
                }

                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                if (adapter != null) {
                    // Each text change refilters the songs adapter.
                    adapter.getFilter().filter(query);
                }

                return false;
            }
        });
    }

    @Override
    public Loader<List<Song>> onCreateLoader(int id, Bundle args) {
        // The id is ignored; this fragment only starts loader id 0.
        return new SongLoader(activity, null, null, null, null, null);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onLoaderReset(Loader loader) {
        if (adapter != null) {
            // Empties the rows when the loader's data is released.
            adapter.clear();
        }
    }

    private void sortSongs(String order) {
        // The order is an SQL ORDER BY clause over MediaStore audio columns, with "DESC" reversing
        // it; it is stored before loader 0 restarts.
        Settings2.setSongSortOrder(order);
        activity.getSupportLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.menu_sort_by_az:
                // For example, A to Z sorts by title_key and Z to A stores "title_key DESC".
                sortSongs("title_key");
                break;
            case R.id.menu_sort_by_za:
                sortSongs("title_key DESC");
                break;
            case R.id.menu_sort_by_duration:
                sortSongs("duration DESC");
                break;
            case R.id.menu_sort_by_filename:
                sortSongs("_data");
                break;
            case R.id.menu_sort_by_year:
                sortSongs("year DESC");
                break;
            case R.id.menu_sort_by_artist:
                sortSongs("artist");
                break;
            case R.id.menu_sort_by_artist_za:
                sortSongs("artist DESC");
                break;
            case R.id.menu_sort_by_album:
                sortSongs("album");
                break;
            case R.id.menu_sort_by_album_za:
                sortSongs("album DESC");
                break;
            default:
                // Only the sort items return true; anything else goes to the superclass.
                return super.onOptionsItemSelected(item);
        }

        return true;
    }


    private final class SongReceiver extends BroadcastReceiver {


        @Override
        public final void onReceive(Context context, Intent intent) {
            Log.d("BrowseActivity", "AudioPlayerBroadCastReceiver.onReceive action=" + intent.getAction());

            String action = intent.getAction();

            // A full reload is requested, and the first visible row is saved so onLoadFinished can
            // reopen the list there; an empty or missing list resets it to the top.
            if ("MusicService.REFRESH".equals(action)) {
                reload();

                if (songList != null && songList.getCount() > 0) {
                    scrollPosition = songList.getFirstVisiblePosition();
                } else {
                    scrollPosition = 0;
                }
            } else if ("player.refresh".equalsIgnoreCase(action)) {
                // A true "card" extra triggers a full reload; otherwise the adapter is only asked
                // to refreshCurrent, with no new load.
                boolean hasCard = intent.getBooleanExtra("card", false);

                if (hasCard) {
                    reload();
                } else {
                    if (adapter != null) {
                        adapter.refreshCurrent();
                    }
                }
            } else if ("MusicService.META_CHANGED".equalsIgnoreCase(action)) {
                // Metadata changes take the same light path as a refresh without the card flag.
                if (adapter != null) {
                    adapter.refreshCurrent();
                }
            } else if ("Main1.LIST_CHANGED".equalsIgnoreCase(action)) {
                // The "scroll" extra chooses between reattaching the scroll listener, using the
                // receiver's context, and updating the divider visibility.
                boolean scroll = intent.getBooleanExtra("scroll", false);

                if (scroll) {
                    setScrollListener(songList, context);
                } else {
                    MainActivity.updateDividerVisibility(songList);
                }

            }
        }
    }

}
