/*
 * Shows the library's albums as a list or a grid, chosen by the stored album_layout setting, and
 * lets the user open, sort, filter, play, queue, share and delete albums. onCreateView inflates
 * one of the two views. Then initialize runs, from onCreateView when the activity is attached and
 * from onActivityCreated otherwise; it starts loader 1, installs the scroll listener and registers
 * a broadcast receiver. Each non-empty load builds a new AlbumAdapter and attaches it to the
 * inflated view. Sort choices and refresh broadcasts restart the loader, layout changes recreate
 * the activity, and the receiver stays registered until onDestroy.
 */
package us.lanlelin.winmusicmusicplayer.fragments;

import android.app.Activity;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.provider.MediaStore;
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
import us.lanlelin.winmusicmusicplayer.activities.BrowseTrackActivity;
import us.lanlelin.winmusicmusicplayer.activities.MainActivity;
import us.lanlelin.winmusicmusicplayer.activities.PlayQueueActivity;
import us.lanlelin.winmusicmusicplayer.adapters.AlbumAdapter;
import us.lanlelin.winmusicmusicplayer.loaders.AlbumLoader;
import us.lanlelin.winmusicmusicplayer.helpers.ActivityUtils;
import us.lanlelin.winmusicmusicplayer.helpers.MusicUtils;
import us.lanlelin.winmusicmusicplayer.helpers.PlaylistDialogs;
import us.lanlelin.winmusicmusicplayer.helpers.Settings2;
import us.lanlelin.winmusicmusicplayer.listeners.AlbumClickListener;
import us.lanlelin.winmusicmusicplayer.model.TrackEntry;

/**
 * Loads a grid or list view of existing albums from the users' library.
 */
public class BrowseAlbumsFragment extends BaseBrowseFragment implements LoaderManager.LoaderCallbacks, AdapterView.OnItemClickListener, AlbumClickListener {

    /**
     * Set by initialize. A non-null value tells onActivityCreated that initialization already ran,
     * so the receiver is not registered twice.
     */
    ActionBarActivity activity;
    String album;
    /**
     * Each onCreateView call assigns only the one of gridView and listView that matches
     * album_layout. Later code chooses between them with the same setting check.
     */
    private GridView gridView;
    private ListView listView;
    /**
     * Null until the first non-empty load, and each later non-empty load replaces it with a new
     * instance, so callers check it for null.
     */
    AlbumAdapter adapter;
    String artist;
    View rootView;
    /**
     * Created with the fragment, registered in initialize and unregistered in onDestroy.
     */
    private AlbumReceiver receiver = new AlbumReceiver();
    private SearchView searchView;
    private LayoutInflater inflater;

    /**
     * Receives the album list from loader 1. A null or empty result only clears the existing
     * adapter. A non-empty result builds a fresh adapter and attaches it to the list or the grid,
     * whichever album_layout selects.
     */
    public void onLoadFinished(android.support.v4.content.Loader loader, Object data) {
        List<TrackEntry> albums = (List<TrackEntry>) data;

        if ((albums == null) || albums.isEmpty()) {
            if (adapter != null) {
                adapter.clearAlbums();
            }
        } else {

            // The inflater comes from the activity field, so this path depends on initialize
            // having set it first.
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            adapter = new AlbumAdapter(albums, inflater, this);

            // True selects the list layout, the same branch onCreateView took when it inflated the
            // view.
            if (Settings2.isAscending("album_layout")) {
                listView.setAdapter(adapter);
            } else {
                gridView.setAdapter(adapter);
            }

            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Inflates list_base or grid_base according to album_layout; both expose their view under the
     * songslist id. On first creation the adapter attached here is still null, and onLoadFinished
     * supplies it later.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (Settings2.isAscending("album_layout")) {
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

        // When the fragment is not yet attached, initialization waits for onActivityCreated.
        if (getActivity() != null) {
            initialize();
        }

        return rootView;
    }

    /**
     * Starts or restarts loader 1, which leads to onCreateLoader and later onLoadFinished. It then
     * enables the options menu, installs the scroll listener, sets the column count for a grid,
     * routes volume keys to the music stream and registers the receiver for three actions.
     */
    private void initialize() {
        activity = (ActionBarActivity) getActivity();
        activity.getSupportLoaderManager().restartLoader(1, null, this);
        setHasOptionsMenu(true);
        if (Settings2.isAscending("album_layout")) {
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
     * Calls initialize only when onCreateView could not, that is while activity is still null,
     * since a second call would register the receiver again.
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (activity == null) {
            initialize();
        }
    }

    /**
     * Balances the registerReceiver call made in initialize.
     */
    public void onDestroy() {
        activity.unregisterReceiver(receiver);
        super.onDestroy();
    }

    public void onResume() {
        super.onResume();
    }

    /**
     * The id argument is the adapter's item id for position i and is sent as album_id. The album
     * and artist names come from the entry at that same position.
     */
    public void onItemClick(AdapterView adapterView, View view, int i, long id) {
        TrackEntry trackEntry = adapter.getAlbum(i);
        final Intent intent = new Intent(activity, BrowseTrackActivity.class);
        intent.putExtra("album_id", id);
        intent.putExtra("album", trackEntry.getAlbum());
        intent.putExtra("artist", trackEntry.getArtist());
        ActivityUtils.startActivityWithFade(activity, intent);
    }

    /**
     * The sort menu is inflated only while the navigation drawer is closed. The search and up
     * items are then looked up in the menu as it stands.
     */
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        if (!((MainActivity) activity).drawerFragment.isDrawerOpen()) {
            menuInflater.inflate(R.menu.album_sort_by, menu);
        }

        final MenuItem searchItem = menu.findItem(R.id.action_search);

        if (menu.findItem(R.id.up) != null) {
            menu.findItem(R.id.up).setVisible(false);
        }

        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        // Starts each build of the menu with an empty query.
        searchView.setQuery("", true);

        // When the search field loses focus it collapses and its text is cleared. The empty text
        // reaches the filter through onQueryTextChange.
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
            // false leaves the default submit handling in place.
            public final boolean onQueryTextSubmit(String s) {
                MenuItemCompat.collapseActionView(searchItem);

                if (adapter != null) {
                    adapter.getFilter().filter("");
                }

                return false;
            }
            // Filters as the user types. The adapter can still be null before the first load.
            public final boolean onQueryTextChange(String s) {
                if (adapter != null) {
                    adapter.getFilter().filter(s);
                }

                return false;
            }
        });
    }

    public android.support.v4.content.Loader<List<TrackEntry>> onCreateLoader(int i, Bundle bundle) {
        // A null artist id is passed, so the loader lists every album.
        return new AlbumLoader(activity, null);
    }

    /**
     * Clears the adapter's albums when the loader's data goes away, but keeps the adapter object.
     */
    public void onLoaderReset(android.support.v4.content.Loader loader) {
        if (adapter != null) {
            adapter.clearAlbums();
        }
    }

    /**
     * Sort items store an order clause over MediaStore album columns (for example "minyear DESC"
     * sorts by year) and then reload. Layout items flip album_layout, with ascending meaning list,
     * and recreate the activity so onCreateView inflates the other view. Any other item goes to
     * the superclass.
     */
    public boolean onOptionsItemSelected(MenuItem menuitem) {
        boolean flag = true;

        switch (menuitem.getItemId()) {
            case R.id.menu_sort_by_az:
                sortBy("album_key");
                break;
            case R.id.menu_sort_by_za:
                sortBy("album_key DESC");
                break;
            case R.id.menu_sort_by_year:
                sortBy("minyear DESC");
                break;
            case R.id.menu_sort_by_artist:
                sortBy("artist");
                break;
            case R.id.menu_sort_by_artist_za:
                sortBy("artist DESC");
                break;
            case R.id.menu_sort_by_number_of_songs:
                sortBy("numsongs DESC");
                break;
            case R.id.menu_view_as_simple:
                Settings2.setAscending("album_layout");
                recreateActivity();
                break;
            case R.id.menu_view_as_grid:
                Settings2.setDescending("album_layout");
                recreateActivity();
                break;

            default:
                flag = super.onOptionsItemSelected(menuitem);
                break;
        }

        return flag;
    }

    /**
     * Saves the current tab so the restarted activity can return to it. It then finishes the
     * activity and starts it again from its own intent, with fade animations set around the
     * finish.
     */
    private void recreateActivity() {
        Settings2.setLastUsedTab(PlayQueueActivity.currentTab);
        getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        getActivity().finish();
        getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        startActivity(getActivity().getIntent());
    }

    /**
     * The order is stored before the restart, so it is already in place when onCreateLoader builds
     * the new loader. restartLoader drops any load still running for id 1.
     */
    private void sortBy(String s) {
        Settings2.setAlbumSortOrder(s);
        activity.getSupportLoaderManager().restartLoader(1, null, this);
    }

    /**
     * The list and the grid share this fragment's item click handler and both get fast scrolling.
     */
    private void setUpList(AbsListView absListView) {
        absListView.setOnItemClickListener(this);
        absListView.setFastScrollEnabled(true);
    }

    /** Offers the apps that search for the album. */
    public static void searchAlbum(Activity activity, TrackEntry entry) {
        // The query joins artist and album with a space, so artist "A" and album "B" give "A B".
        // The separate artist, album and audio focus extras let media apps narrow the search.
        Intent mediaSearchIntent = new Intent();
        mediaSearchIntent.setAction(MediaStore.INTENT_ACTION_MEDIA_SEARCH);
        mediaSearchIntent.putExtra(SearchManager.QUERY, entry.getArtist() + " " + entry.getAlbum());
        mediaSearchIntent.putExtra(MediaStore.EXTRA_MEDIA_ARTIST, entry.getArtist());
        mediaSearchIntent.putExtra(MediaStore.EXTRA_MEDIA_ALBUM, entry.getAlbum());
        mediaSearchIntent.putExtra(MediaStore.EXTRA_MEDIA_FOCUS, "audio/*");
        // The chooser title is the mediasearch string formatted with the album name.
        final String title = activity.getString(R.string.mediasearch, entry.getAlbum());
        activity.startActivity(Intent.createChooser(mediaSearchIntent, title));
    }

    /**
     * Opens the menu
     *
     * @param view The corresponding view
     * @param entry The current entry
     */
    @Override
    public final void onAlbumAction(View view, final TrackEntry entry) {
        PopupMenu popupMenu = new PopupMenu(activity, view);
        popupMenu.inflate(R.menu.album_fragment_menu);
        popupMenu.show();

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public final boolean onMenuItemClick(MenuItem item) {
                // Stays true for every handled item, so only the default branch reports the click
                // as unhandled.
                boolean retval = true;
                Intent intent = null;

                // Play sends PLAY_ALBUM with the album id. Play next and add to queue both send
                // QUEUE_ALBUM with the same id and differ only in the pos extra, 1 versus 0.
                switch (item.getItemId()) {
                    case R.id.play:
                        intent = new Intent("MusicService.PLAY_ALBUM");
                        intent.putExtra("id", entry.getId());
                        activity.sendBroadcast(intent);
                        break;
                    case R.id.play_next:
                        intent = new Intent("MusicService.QUEUE_ALBUM");
                        intent.putExtra("id", entry.getId());
                        intent.putExtra("pos", 1);
                        activity.sendBroadcast(intent);
                        break;
                    case R.id.add_to_queue:
                        intent = new Intent("MusicService.QUEUE_ALBUM");
                        intent.putExtra("id", entry.getId());
                        intent.putExtra("pos", 0);
                        activity.sendBroadcast(intent);
                        break;
                    case R.string.add_playlist:
                        PlaylistDialogs.showAddAlbumDialog(activity, entry.getId());
                        break;
                    case R.string.search:
                        searchAlbum(activity, entry);
                        break;
                    case R.string.delete:
                        // Looks up every song of the album by its id and passes the result to
                        // deleteSongs.
                        MusicUtils.deleteSongs(activity, MusicUtils.getSongsByAlbum(activity, entry.getId()));
                        break;
                    case R.string.share:
                        ((PlayQueueActivity) activity).shareTrackInfo(entry.getAlbum(), entry.getArtist());
                        break;
                    case R.id.go_artist:
                        Intent goArtistIntent = new Intent(activity, BrowseAlbumActivity.class);
                        // The entry carries only the artist's name, so the artist id is looked up
                        // by that name.
                        goArtistIntent.putExtra("artist_id", MusicUtils.getArtistIdByName(activity, entry.getArtist()));
                        goArtistIntent.putExtra("artist", entry.getArtist());
                        ActivityUtils.startActivityWithFade(activity, goArtistIntent);
                        break;
                    default:
                        Log.e("BrowseAlbums", "Unknown menu item pressed");
                        retval = false;
                        break;
                }

                return retval;
            }
        });
    }

    /**
     * Matches the first action exactly and the other two ignoring case. REFRESH reloads the
     * albums, and player.refresh calls refreshPaletteSetting on the adapter if it exists.
     * LIST_CHANGED re-applies the scroll listener, or for a grid recomputes its column count when
     * the scroll extra is absent.
     */
    private final class AlbumReceiver extends BroadcastReceiver {
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d("BrowseAlbums", "AudioPlayerBroadCastReceiver.onReceive action=" + action);

            if ("MusicService.REFRESH".equals(action)) {
                activity.getSupportLoaderManager().restartLoader(1, null, BrowseAlbumsFragment.this);
            } else if ("player.refresh".equalsIgnoreCase(action)) {
                if (adapter != null) {
                    adapter.refreshPaletteSetting();
                }
            } else if ("Main1.LIST_CHANGED".equalsIgnoreCase(action)) {
                // Descending means the grid layout. The scroll extra defaults to false, so a
                // broadcast without it resizes the grid's columns instead of resetting its
                // listener.
                if (Settings2.isDescending("album_layout")) {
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
