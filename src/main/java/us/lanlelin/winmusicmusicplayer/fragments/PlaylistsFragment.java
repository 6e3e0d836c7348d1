/*
 * Shows the user's playlists, loaded by a PlaylistLoader under loader id 5. Tapping a row opens a
 * track browser, and each row's action opens a popup with queue, play, rename and delete. init()
 * records the host activity, registers a broadcast receiver for the playlist-update and
 * list-changed actions, starts the loader and sets the item click listener. It runs from
 * onCreateView when an activity is attached, otherwise from onActivityCreated. Each non-empty load
 * builds a new adapter, while an empty or null load clears the old one. The search view filters
 * that adapter as the query changes, and play or queue requests go out as broadcasts carrying the
 * playlist id.
 */
package us.lanlelin.winmusicmusicplayer.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

import us.lanlelin.winmusicmusicplayer.R;
import us.lanlelin.winmusicmusicplayer.adapters.PlaylistAdapter;
import us.lanlelin.winmusicmusicplayer.activities.BrowseTrackActivity;
import us.lanlelin.winmusicmusicplayer.activities.MainActivity;
import us.lanlelin.winmusicmusicplayer.listeners.SongClickListener;
import us.lanlelin.winmusicmusicplayer.loaders.PlaylistLoader;
import us.lanlelin.winmusicmusicplayer.helpers.ActivityUtils;
import us.lanlelin.winmusicmusicplayer.helpers.PlaylistDialogs;
import us.lanlelin.winmusicmusicplayer.model.AlbumEntry;

public class PlaylistsFragment extends Fragment implements LoaderManager.LoaderCallbacks, AdapterView.OnItemClickListener, SongClickListener {

    /**
     * Fetched from the activity's system service in onLoadFinished and handed to each new adapter.
     */
    private LayoutInflater inflater;
    ListView listView;
    private SearchView searchView;
    private View rootView;
    /**
     * Stays null until the first non-empty load, which is why every use checks it first.
     */
    PlaylistAdapter adapter;
    private ActionBarActivity activity;
    /**
     * String resource ids handed to PlaylistDialogs as labels for the rename and delete dialogs.
     */
    int createLabel = R.string.create;
    int renameLabel = R.string.rename;
    int deleteLabel = R.string.delete;

    int selectedPosition = 0;

    /**
     * Replaced by a new instance in init(); onDestroyView unregisters whichever instance is held
     * here, so it must be the one that was registered.
     */
    private BroadcastReceiver refreshReceiver = new PlaylistReceiver();

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The cast holds because onCreateLoader always returns a PlaylistLoader typed for
        // List<AlbumEntry>.
        List<AlbumEntry> values = (List<AlbumEntry>) data;

        // An empty or null result keeps the current adapter attached but empties it, so stale rows
        // vanish.
        if (values == null || values.isEmpty()) {
            if (adapter != null) {
                adapter.clearPlaylists();
            }
        } else {
            // A fresh adapter is built for every load instead of updating the old one, bound to
            // the list view of the current view.
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            MainActivity.updateDividerVisibility(listView);

            adapter = new PlaylistAdapter(values, inflater, this);
            listView.setAdapter(adapter);

            adapter.notifyDataSetChanged();
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.list_base, container, false);

        listView = (ListView) rootView.findViewById(R.id.songslist);
        // With no activity yet, init is left to onActivityCreated, which treats a null activity as
        // "not yet initialised".
        if (getActivity() != null) {
            init();
        }

        return rootView;
    }

    private void init() {
        activity = (ActionBarActivity) getActivity();

        setHasOptionsMenu(true);

        // Must run before registerReceiver so that the instance registered is the one onDestroyView
        // unregisters.
        refreshReceiver = new PlaylistReceiver();
        IntentFilter iF = new IntentFilter();
        // Action strings must match the senders' exactly; these two are the ones PlaylistReceiver
        // acts on.
        iF.addAction("Main1.UPDATE_PLAYLIST_INTENT");
        iF.addAction("Main1.LIST_CHANGED");

        activity.registerReceiver(refreshReceiver, iF);

        // restartLoader drops any earlier loader with id 5, so each init triggers a fresh load
        // delivered to onLoadFinished.
        activity.getSupportLoaderManager().restartLoader(5, null, this);

        listView.setOnItemClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (activity == null) {
            init();
        }
    }


    @Override
    public void onDestroyView() {
        // Each view's init() registered a new receiver, so it goes with that view. Assumes init()
        // ran; if the fragment was destroyed before being attached, activity is null here.
        activity.unregisterReceiver(refreshReceiver);
        super.onDestroyView();
    }

    @SuppressWarnings("ConstantConditions")
    public final void reload() {
        // Uses the same id 5 as init, so it replaces the running load and the new list arrives
        // through onLoadFinished.
        activity.getSupportLoaderManager().restartLoader(5, null, this);
    }


    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    // Playlist has been tapped. Now show list of tracks in playlist
    @Override
    @SuppressWarnings("unchecked")
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps made before the first load produce no adapter lookup and are ignored.
        if (adapter != null) {
            AlbumEntry playlist = adapter.getPlaylist(position);

            Intent intent = new Intent(activity, BrowseTrackActivity.class);

            intent.putExtra("playlist_id", playlist.getId());
            intent.putExtra("playlist", playlist.getName());

            // The built-in first two entries get no song count.
            if (position != 0 && position != 1) {
                intent.putExtra("no_of_songs", playlist.getCount());
            }
            ActivityUtils.startActivityWithFade(activity, intent);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        final MenuItem searchItem = menu.findItem(R.id.action_search);

        MenuItem up = menu.findItem(R.id.up);
        if (up != null) up.setVisible(false);

        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

        // Starts each menu build with an empty query, before any listener is attached.
        searchView.setQuery("",true);

        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus collapses the search item and empties the query, and that text
                // change resets the filter through onQueryTextChange.
                if (!hasFocus) {
                    MenuItemCompat.collapseActionView(searchItem);
                    searchView.setQuery("",true);
                }
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                if (adapter != null) {
                    // Submitting clears the filter so the full list shows again; returning false
                    // lets SearchView run its default submit handling.
                    adapter.getFilter().filter("");
                }

                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                if (adapter != null) {
                    // Each text change refilters, so typing narrows the list one character at a
                    // time.
                    adapter.getFilter().filter(query);
                }

                return false;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // The playall item is reported as handled; every other item is left for other
            // handlers.
            case R.id.playall:
                return true;
        }

        return false;
    }


    @Override
    @SuppressWarnings("unchecked")
    public Loader<List<AlbumEntry>> onCreateLoader(int id, Bundle args) {
        // The id is ignored; this fragment only starts loader id 5.
        return new PlaylistLoader(activity);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onLoaderReset(Loader loader) {
        // Empties the rows when the loader's data is released, so the list never shows data the
        // loader no longer holds.
        if (adapter != null) {
            adapter.clearPlaylists();
        }
    }

    @Override
    public final void onSongAction(View view, final AlbumEntry playlist) {
        // The popup is anchored to the tapped row view; setting the listener after show() still
        // precedes any tap, since taps are handled on the same thread later.
        PopupMenu menu = new PopupMenu(activity, view);
        menu.inflate(R.menu.playlist_fragment_menu);
        menu.show();
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Intent intent;

                // Item ids are compared with string resource ids, so the menu resource must give
                // its items those ids.
                switch (item.getItemId()) {
                    case R.string.queue:
                        // Carries the playlist id under "id" for whichever receiver handles the
                        // queue action.
                        intent = new Intent("MusicService.QUEUE_PLAYLIST");
                        intent.putExtra("id", playlist.getId());
                        activity.sendBroadcast(intent);
                        return true;
                    case R.string.delete_playlist_name:
                        // The dialog is built with the delete label and the playlist id and shown
                        // at once.
                        PlaylistDialogs.createDeleteDialog(activity, deleteLabel, playlist.getId()).show();
                        return true;
                    case R.string.rename_playlist:
                        // Rename also gets the current name.
                        PlaylistDialogs.createRenameDialog(activity, renameLabel, playlist.getId(), playlist.getName()).show();
                        return true;
                    case R.string.play:
                        // Same shape as the queue broadcast, with the play action instead.
                        intent = new Intent("MusicService.PLAY_PLAYLIST");
                        intent.putExtra("id", playlist.getId());
                        activity.sendBroadcast(intent);
                        return true;
                }

                return false;
            }
        });
    }

    /**
     * Reloads the list on playlist updates and refreshes divider visibility on list changes.
     */
    private final class PlaylistReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            // The id is only logged; it reads -1 when the intent carries none.
            long id = intent.getLongExtra("id", -1);

            Log.d("A", "Received intent for action " + intent.getAction() +
                    " for id: " + id);

            if ("Main1.UPDATE_PLAYLIST_INTENT".equals(action)) {
                reload();
            } else if ("player.refresh".equals(action)) {
                reload();
            } else if ("Main1.LIST_CHANGED".equalsIgnoreCase(action)) {
                MainActivity.updateDividerVisibility(listView);
            }
        }
    }
}
