/*
 * Shows albums in either a ListView or a GridView, chosen once in onCreateView by whether the
 * "album_layout" setting is ascending (list) or not (grid). setupFragment starts loader 0x07,
 * built by onCreateLoader as an AlbumLoader2. onLoadFinished wraps the result in a new
 * AlbumAdapter on whichever view was inflated. The REFRESH and META_CHANGED_RECENT broadcasts
 * restart that loader, while LIST_CHANGED reapplies the scroll listener or column count. Sort menu
 * items store a sort order and restart the loader, and layout items flip the setting and relaunch
 * the activity. setupFragment must run before any loader or menu callback, since they all use
 * activity.
 */
package us.lanlelin.winmusicmusicplayer.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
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
import android.widget.TextView;

import java.util.List;

import us.lanlelin.winmusicmusicplayer.R;
import us.lanlelin.winmusicmusicplayer.activities.BrowseAlbumActivity;
import us.lanlelin.winmusicmusicplayer.activities.BrowseTrackActivity;
import us.lanlelin.winmusicmusicplayer.activities.MainActivity;
import us.lanlelin.winmusicmusicplayer.adapters.AlbumAdapter;
import us.lanlelin.winmusicmusicplayer.listeners.AlbumClickListener;
import us.lanlelin.winmusicmusicplayer.loaders.AlbumLoader2;
import us.lanlelin.winmusicmusicplayer.database.AlbumHistoryHelper;
import us.lanlelin.winmusicmusicplayer.helpers.ActivityUtils;
import us.lanlelin.winmusicmusicplayer.activities.PlayQueueActivity;
import us.lanlelin.winmusicmusicplayer.helpers.MusicUtils;
import us.lanlelin.winmusicmusicplayer.helpers.PlaylistDialogs;
import us.lanlelin.winmusicmusicplayer.helpers.Settings2;
import us.lanlelin.winmusicmusicplayer.model.TrackEntry;

public class AlbumFragment extends BaseBrowseFragment implements LoaderManager.LoaderCallbacks<List<TrackEntry>>, AdapterView.OnItemClickListener, AlbumClickListener {
    /**
     * Only one of listView and gridView is assigned per instance, matching the layout setting at
     * onCreateView time, and the other stays null.
     */
    View rootView;
    /**
     * Null until setupFragment runs; onActivityCreated uses that null to tell whether setup still
     * has to happen.
     */
    ActionBarActivity activity;
    AlbumAdapter adapter;
    private android.view.LayoutInflater layoutInflater;
    private SearchView searchView;
    private ListView listView;
    private GridView gridView;
    /**
     * Registered in setupFragment and unregistered in onDestroy.
     */
    private RefreshReceiver refreshReceiver = new RefreshReceiver();

    @Override
    public void onLoadFinished(Loader<List<TrackEntry>> loader, List<TrackEntry> albums) {
        // A new adapter is built for every non-empty result rather than updating the old one. The
        // view it goes on is picked by reading the layout setting again, which matches the
        // inflated view because layout changes go through restartActivity.
        if(albums != null && !albums.isEmpty())
        {

            layoutInflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            adapter = new AlbumAdapter(albums, layoutInflater, this);
            if(Settings2.isAscending("album_layout")) {
                listView.setAdapter(adapter);

            } else {
                gridView.setAdapter(adapter);
            }

            adapter.notifyDataSetChanged();
        }
        else
        {
            TextView empty = (TextView)rootView.findViewById(R.id.empty);
            empty.setText(activity.getString(R.string.empty_recent));
            if(Settings2.isAscending("album_layout")) {
                listView.setEmptyView(empty);
            } else {
                gridView.setEmptyView(empty);
            }
            // The adapter is null if no load has yet returned albums; otherwise it is cleared so
            // rows from an earlier load do not stay visible under the empty text.
            if(adapter!=null)
                {adapter.clearAlbums();}
    	}
    }

    /**
     * The adapter is null on first creation. When the view is rebuilt on the same fragment
     * instance, the previous adapter is reattached so its rows show until the loader delivers
     * again.
     */
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(Settings2.isAscending("album_layout"))
        {
            rootView = inflater.inflate(R.layout.list_base, container, false);
            listView = (ListView)rootView.findViewById(R.id.songslist);
            listView.setAdapter(adapter);
            setupListView(listView);
        }
        else
        {
            rootView = inflater.inflate(R.layout.grid_base, container, false);
            gridView = (GridView)rootView.findViewById(R.id.songslist);
            gridView.setAdapter(adapter);
            setupListView(gridView);
        }


      // If the fragment is not attached yet, setup is deferred to onActivityCreated.
      if(getActivity() != null)
      {
          setupFragment();
      }
        return rootView;
    }

    private void setupFragment()
    {
        activity = (ActionBarActivity) getActivity();
        // Needed for onCreateOptionsMenu and onOptionsItemSelected to be called for this fragment.
        setHasOptionsMenu(true);
        // Restarted, so that a rebuilt page reads the history anew; reloadAlbums and sortAlbums
        // restart the same loader id.
        activity.getSupportLoaderManager().restartLoader(0x07, null, this);
        if(Settings2.isAscending("album_layout")) {
            setScrollListener(listView, activity);
        } else {
            // Grid mode casts the host to MainActivity, so it must be hosted by one.
            setScrollListener(gridView, activity);
            ((MainActivity)activity).setColumnCount(gridView);
        }

        // These three actions are the ones RefreshReceiver handles; the receiver stays registered
        // until onDestroy.
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("MusicService.REFRESH");
        iFilter.addAction("MusicService.META_CHANGED_RECENT");
        iFilter.addAction("Main1.LIST_CHANGED");
        activity.registerReceiver(refreshReceiver, iFilter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Skipped when onCreateView already ran setupFragment, so the receiver is not registered
        // twice and the loader is not restarted again.
        if (activity == null){
              setupFragment();
        }
    }



    @Override
    public void onDestroy () {
        // Relies on setupFragment having run, since activity is otherwise null.
        activity.unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }

    /**
     * Shared by RefreshReceiver and the remove_from_recent action.
     */
    public final void reloadAlbums() {
        activity.getSupportLoaderManager().restartLoader(0x07, null, this);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
        // The index picks the entry from the adapter, while the row id from the adapter is what is
        // sent as album_id.
        TrackEntry album = adapter.getAlbum(index);
        Intent intent = new Intent(activity, BrowseTrackActivity.class);
        intent.putExtra("album_id", id);
        intent.putExtra("album", album.getAlbum());
        intent.putExtra("artist", album.getArtist());
        ActivityUtils.startActivityWithFade(activity, intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch(item.getItemId()) {

            // Each sort string is stored as-is through Settings2.setAlbumSortOrder, and the loader
            // is then restarted. For example, "numsongs DESC" stores that text and reloads.
            case R.id.menu_sort_by_az:
               sortAlbums("album_key");
                return true;
            case R.id.menu_sort_by_za:
                sortAlbums("album_key DESC");
                return true;
            case R.id.menu_sort_by_year:
                sortAlbums("minyear DESC");
                return true;
            case R.id.menu_sort_by_artist:
                sortAlbums("artist");
                return true;
            case R.id.menu_sort_by_artist_za:
                sortAlbums("artist DESC");
                return true;
            case R.id.menu_sort_by_number_of_songs:
                sortAlbums("numsongs DESC");
                return true;
                // The list or grid view is inflated only in onCreateView, so switching layout
                // relaunches the activity instead of swapping views in place.
                case R.id.menu_view_as_simple:
                    Settings2.setAscending("album_layout");
                    restartActivity();
                    return true;
                case R.id.menu_view_as_grid:
                    Settings2.setDescending("album_layout");
                    restartActivity();
                    return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void restartActivity() {
        // Records the current tab before finishing, so the relaunched activity has it in settings.
        Settings2.setLastUsedTab(MainActivity.currentTab);
        getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        getActivity().finish();
        getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        // Relaunches with the same intent that started the current activity.
        startActivity(getActivity().getIntent());
    }

    private void sortAlbums(String sortOrder) {
        Settings2.setAlbumSortOrder(sortOrder);
        activity.getSupportLoaderManager().restartLoader(0x07, null, this);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.album_sort_by, menu);
        final MenuItem searchItem = menu.findItem(R.id.action_search);
        // The "up" item, if the menu has one, is hidden on this screen.
        if((menu.findItem(R.id.up)!=null)) {menu.findItem(R.id.up).setVisible(false);}

        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        // Setting an empty query goes through onQueryTextChange, which filters with "" and so
        // shows the full list.
        searchView.setQuery("", true);
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            public final void onFocusChange(View view, boolean hasFocus)
            {
                // Losing focus collapses the search and clears the query, so no filter stays
                // applied after the field closes.
                if (!hasFocus) {
                    MenuItemCompat.collapseActionView(searchItem);
                    searchView.setQuery("", true);
                }
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            public final boolean onQueryTextSubmit(String s) {
                MenuItemCompat.collapseActionView(searchItem);
               // Submitting resets the filter to "" after collapsing, so the full list shows
               // again. Returning false leaves SearchView's default handling in place.
               if(adapter!=null){adapter.getFilter().filter("");}
                return false;
            }
            public final boolean onQueryTextChange(String s) {
                // Each keystroke filters the adapter. For example, typing "ab" filters with "ab".
                if(adapter!=null){adapter.getFilter().filter(s);}
                return false;
            }
        });
    }


    /**
     * Used for both list and grid, so either view reports clicks to onItemClick.
     */
    private void setupListView(AbsListView abs) {
       abs.setOnItemClickListener(this);
       abs.setFastScrollEnabled(true);
    }

    public Loader<List<TrackEntry>> onCreateLoader(int id, Bundle bundle) {
        // The id and bundle are ignored; the same loader type serves every restart of id 0x07.
        return new AlbumLoader2(activity);
    }

    public void onLoaderReset(Loader<List<TrackEntry>> loader) {
        // Clears the adapter so it keeps no data from a loader that was reset.
        if(adapter!=null)
                adapter.clearAlbums();
    }

    /*Shows the popup menu with the actions for an album*/
    @Override
    public final void onAlbumAction(View view, final TrackEntry album)
    {
        // Anchored on the view passed by the row's AlbumClickListener call.
        PopupMenu popupMenu = new PopupMenu(activity, view);
        popupMenu.inflate(R.menu.recent_fragment_menu);
        popupMenu.show();
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public final boolean onMenuItemClick(MenuItem menuItem)
            {
                boolean handled = true;
                switch(menuItem.getItemId())
                {
                    case R.string.share:
                        ((PlayQueueActivity) activity).shareTrackInfo(album.getAlbum(), album.getArtist());
                        break;
                    case R.id.play:
                        Intent intent = new Intent("MusicService.PLAY_ALBUM");
                        intent.putExtra("id",album.getId());
                        activity.sendBroadcast(intent);
                        break;
                    case R.id.play_next:
                        Intent playNextIntent = new Intent("MusicService.QUEUE_ALBUM");
                        playNextIntent.putExtra("id", album.getId());
                        // Play next and add to queue send the same action and differ only in
                        // "pos": 1 here and 0 below.
                        playNextIntent.putExtra("pos", 1);
                        activity.sendBroadcast(playNextIntent);
                        break;
                    case R.id.add_to_queue:
                        Intent queueIntent = new Intent("MusicService.QUEUE_ALBUM");
                        queueIntent.putExtra("id", album.getId());
                        queueIntent.putExtra("pos", 0);
                        activity.sendBroadcast(queueIntent);
                        break;
                    case R.id.add_to_playlist:
                        PlaylistDialogs.showAddAlbumDialog(activity, album.getId());
                        break;
                    case R.id.go_artist:
                        Intent browseArtist = new Intent(activity, BrowseAlbumActivity.class);
                        // The entry carries only the artist name, so the artist id is looked up by
                        // that name.
                        browseArtist.putExtra("artist_id", MusicUtils.getArtistIdByName(activity, album.getArtist()));
                        browseArtist.putExtra("artist", album.getArtist());
                        ActivityUtils.startActivityWithFade(activity, browseArtist);
                        break;
                    case R.id.delete:
                        MusicUtils.deleteSongs(activity, MusicUtils.getSongsByAlbum(activity, album.getId()));
                        break;
                    case R.id.remove_from_recent:
                        // Deletes the albumhistory rows whose albumid equals this album's id, then
                        // reloads so the album drops out of the list.
                        AlbumHistoryHelper h = AlbumHistoryHelper.getInstance(getActivity());
                        long id = album.getId();
                        SQLiteDatabase database = h.getReadableDatabase();
                        database.delete("albumhistory", "albumid = ?", new String[]{String.valueOf(id)});
                        reloadAlbums();
                        break;
                    default:
                        Log.e("BrowseAlbums", "Unknown menu item pressed");
                        // Returning false leaves the click to other handlers.
                        handled = false;
                        break;
                }
                return handled;
            }
        });
    }

    /**
     * An inner, non-static class, so it can call reloadAlbums and reach the fragment's views.
     */
    private final class RefreshReceiver extends BroadcastReceiver {

        private RefreshReceiver() {
        }

        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if("MusicService.REFRESH".equals(action)) {
               reloadAlbums();
            } else if("MusicService.META_CHANGED_RECENT".equals(action)) {
                reloadAlbums();
            } else if("Main1.LIST_CHANGED".equalsIgnoreCase(action)){
                if(Settings2.isDescending("album_layout")) {
                    if (intent.getBooleanExtra("scroll", false))
                    {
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
