/*
 * Lets the user walk the folder tree that starts at the external storage root and play or queue
 * the .mp3 and .wav files in it. The current folder lives in currentPath. Navigation steps update
 * it and restart loader 4, whose onCreateLoader builds a FolderLoader for that path, and
 * onLoadFinished wraps the result in a fresh FolderListAdapter. Playback is never started here
 * directly: requests go out as MusicService.PLAY_FOLDER and MusicService.QUEUE_FOLDER broadcasts
 * carrying paths. A receiver registered in initViews and removed in onDestroy reloads the list or
 * updates dividers when refresh broadcasts arrive.
 */
package us.lanlelin.winmusicmusicplayer.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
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
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.List;

import us.lanlelin.winmusicmusicplayer.R;
import us.lanlelin.winmusicmusicplayer.activities.MainActivity;
import us.lanlelin.winmusicmusicplayer.adapters.FolderListAdapter;
import us.lanlelin.winmusicmusicplayer.listeners.FileClickListener;
import us.lanlelin.winmusicmusicplayer.loaders.FolderLoader;
import us.lanlelin.winmusicmusicplayer.helpers.MusicUtils;
import us.lanlelin.winmusicmusicplayer.helpers.PlaylistDialogs;

/**
 * Fragment browsing the folders of the external storage and playing or
 * queueing the audio files in them.
 */
public class FolderFragment extends Fragment implements
        LoaderManager.LoaderCallbacks<List<File>>, View.OnClickListener,
        AdapterView.OnItemClickListener, FileClickListener {

    private LayoutInflater inflater;
    ActionBarActivity activity;
    private TextView currentDirectoryText;
    View rootView; // the root View of the fragment
    private SearchView searchView;
    private ListView listView;
    FolderListAdapter adapter;
    /**
     * Created with the fragment but only registered in initViews; onDestroy unregisters the same
     * instance.
     */
    private FolderReceiver receiver = new FolderReceiver();
    /**
     * Empty until initViews sets it to the external storage root. onCreateLoader reads it, so it
     * must hold the target folder before each restartLoader call; it is also shown in the path
     * label and sent as the parent path when a file is tapped.
     */
    String currentPath = "";
    /**
     * List position restored by onLoadFinished after each load; only a MusicService.REFRESH
     * broadcast updates it, so other reloads reuse the last saved value.
     */
    int firstVisiblePosition=0;

    @Override
    public Loader<List<File>> onCreateLoader(int id, Bundle args) {
        // Called when restartLoader(4, ...) runs; the loader receives the current String value, so
        // a later change to currentPath only takes effect on the next restart.
        return new FolderLoader(activity, currentPath);
    }

    @Override
    public void onLoaderReset(Loader<List<File>> loader) {
        // The adapter is still null if no load has yet returned any files.
        if (adapter != null) {
            adapter.clear();
        }
    }

    @Override
    public void onLoadFinished(Loader<List<File>> loader, List<File> data) {
        // An empty or null result only clears the old adapter and shows the path. The list keeps
        // the adapter it had.
        if (data != null && !data.isEmpty()) {
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new adapter for every non-empty result, given this fragment as its
            // FileClickListener so row actions come back through onFileAction.
            adapter = new FolderListAdapter(data, inflater, this);
            MainActivity.updateDividerVisibility(listView);
            listView.setAdapter(adapter);
            if (listView.getCount() > 0) {
                // Restores the position saved by the receiver; it is skipped when the new list has
                // no rows.
                listView.setSelection(firstVisiblePosition);
            }
            currentDirectoryText.setText(currentPath);
            adapter.notifyDataSetChanged();
        } else {
            if (adapter != null) {
                adapter.clear();
            }
            currentDirectoryText.setText(currentPath);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_folders, container,
                false);
            listView = (ListView) rootView
                    .findViewById(R.id.songslist);

        // initViews needs the host activity; if it is not available yet, onActivityCreated runs
        // initViews instead.
        if (getActivity() != null) {
            initViews();
        }

        return rootView;
    }

    private void initViews() {

        // Besides holding the host, a non-null value marks that initViews has already run (see
        // onActivityCreated).
        activity = (ActionBarActivity) getActivity();
        setHasOptionsMenu(true);

        currentDirectoryText = (TextView) rootView
                .findViewById(R.id.folders_current_directory_text);
        // Browsing starts at the storage root, and the path is set before restartLoader so
        // onCreateLoader picks it up.
        currentPath = Environment
                .getExternalStorageDirectory().getAbsolutePath();
        activity.getSupportLoaderManager().restartLoader(4, null,
                this);

        listView.setOnItemClickListener(this);
        listView.setFastScrollEnabled(true);
        listView.setTextFilterEnabled(true);
        // The three actions are told apart in FolderReceiver.onReceive.
        IntentFilter iFilter = new IntentFilter("player.refresh");
        iFilter.addAction("MusicService.REFRESH");
        iFilter.addAction("Main1.LIST_CHANGED");
        // Tapping the path label goes up one level through onClick.
        currentDirectoryText.setOnClickListener(this);
        currentDirectoryText.setText(currentPath);
        activity.registerReceiver(receiver, iFilter);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Fallback for when onCreateView ran before the activity was attached; the null check
        // keeps initViews from running twice for one view.
        if (activity == null) {
            initViews();
        }

    }

    @Override
    public final void onFileAction(View anchorView, File file, int position) {
        showPopup(anchorView, file, position);
    }

    public void showPopup(View v, final File target, int position) {
        // Item IDs from folder_fragment_menu are matched against R.string constants below, for
        // directories and files alike.
        PopupMenu popupMenu = new PopupMenu(activity, v);
        popupMenu.inflate(R.menu.folder_fragment_menu);
        popupMenu.show();

        popupMenu
                .setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public final boolean onMenuItemClick(
                            MenuItem item) {
                        boolean handled = false;

                        int itemId = item.getItemId();
                        // For a directory, the songs whose paths start with the folder path are
                        // looked up first; an empty or null result only shows a toast and sends
                        // nothing.
                        if (target.isDirectory()) {
                            long ids[] = MusicUtils.getSongIdsByPathPrefix(
                                    activity, target.getAbsolutePath());
                            if (ids == null || ids.length == 0) {

                                Toast.makeText(activity,
                                        "No audio files in folder",
                                        Toast.LENGTH_LONG).show();
                                handled = true;
                            } else {
                                switch (itemId) {
                                case R.string.play:
                                    // Playing a folder sends its path as the parent path and null
                                    // as the clicked file; queue sends position 0 and play next
                                    // sends 1.
                                    sendPlayFolder(target.getAbsolutePath(), null);
                                    handled = true;
                                    break;
                                case R.string.queue:
                                    sendQueueFolder(target.getAbsolutePath(), 0);
                                    handled = true;
                                    break;
                                case R.string.play_next:
                                    sendQueueFolder(target.getAbsolutePath(), 1);
                                    handled = true;
                                    break;
                                case R.string.add_playlist:
                                    // Reuses the ids already found for the folder instead of
                                    // querying again.
                                    PlaylistDialogs.showAddTracksDialog(
                                            activity, ids);
                                    handled = true;
                                    break;

                                default:
                                    // Unknown items on a directory still count as handled, so the
                                    // file branch below never runs for a directory.
                                    handled = true;
                                    break;
                                }

                            }
                        }

                        // For a directory handled is already true at this point, so this block
                        // only runs for targets that are not directories.
                        if (!handled) {
                            // not a directory: the item counts as handled unless it is unknown
                            handled = true;

                            // Only names ending in ".mp3" or ".wav", in any case, are treated as
                            // playable here.
                            if (target.isFile()
                                    && (target.getName().toLowerCase().endsWith(".mp3") || target.getName().toLowerCase().endsWith(".wav"))) {

                                switch (item.getItemId()) {
                                case R.string.play:
                                    // Here the file's own path is sent as the parent path with a
                                    // null clicked path, unlike onItemClick, which sends
                                    // currentPath plus the file path.
                                    sendPlayFolder(target.getAbsolutePath(),
                                            null);
                                    break;
                                case R.string.queue:
                                    sendQueueFolder(target.getAbsolutePath(), 0);
                                    break;
                                case R.string.play_next:
                                    sendQueueFolder(target.getAbsolutePath(), 1);
                                    break;
                                case R.string.add_playlist:
                                    // The same prefix lookup, now on the file path; an empty or
                                    // null result means the media store knows no song there, so a
                                    // toast is shown instead of the dialog.
                                    long[] audioIds = MusicUtils
                                            .getSongIdsByPathPrefix(activity,
                                                    target.getAbsolutePath());

                                    // check is mp3 valid or not by getting
                                    // their ids
                                    if (audioIds == null
                                            || audioIds.length == 0) {
                                        
                                        Toast.makeText(activity,
                                                "Not a audio file",
                                                Toast.LENGTH_SHORT).show();
                                    } else {

                                        PlaylistDialogs.showAddTracksDialog(
                                                activity, audioIds);
                                    }
                                    break;

                                default:
                                    // Only an unknown item on a playable file returns false.
                                    handled = false;

                                }
                            } else {
                                // Any other target, such as a file with another extension, gets
                                // this toast whichever item was chosen, and the click still counts
                                // as handled.
                                Toast.makeText(activity, "Not a audio file",
                                        Toast.LENGTH_SHORT).show();
                            }

                        }

                        return handled;
                    }
                });

    }

    @Override
    public void onDestroy() {
        // Pairs with registerReceiver in initViews and relies on the activity field set there.
        activity.unregisterReceiver(receiver);
        super.onDestroy();
    }

    private final class FolderReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            Log.d("BrowseActivity",
                    "AudioPlayerBroadCastReceiver.onReceive action="
                            + intent.getAction());
            // REFRESH reloads and saves the scroll position, player.refresh only reloads, and
            // LIST_CHANGED (matched ignoring case) only updates the list dividers.
            if ("MusicService.REFRESH".equals(intent.getAction())) {
                reloadList();
                if ((listView != null) && (listView.getCount() > 0)) {
                    // The position is read just after the reload is requested; onLoadFinished
                    // passes it to setSelection. A missing or empty list resets it to 0.
                    firstVisiblePosition = listView.getFirstVisiblePosition();
                } else {
                    firstVisiblePosition = 0;
                }

            } else if ("player.refresh".equals(intent.getAction())) {
                reloadList();
            } else if ("Main1.LIST_CHANGED".equalsIgnoreCase(intent.getAction())) {
                MainActivity.updateDividerVisibility(listView);
            }
        }
    }

    /**
     * For reloading and showing the updated song list when any library
     * operation performed
     */
    public final void reloadList() {

        // Uses the same id 4, so the running load is replaced by a new one for currentPath.
        activity.getSupportLoaderManager().restartLoader(
                4, null, this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        String path;
        if (adapter != null) {
            // Both SDK branches start from the absolute path; only newer SDKs also fold the known
            // aliases of the storage root into one path.
            File file = adapter.getFile(i);
            // explicit condition make the path work for external storage in 4.2
            // devices
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                path = file.getAbsolutePath();

            } else {
                path = file.getAbsolutePath();

                // For example, a row whose path is "/sdcard/" becomes the string returned by
                // Environment.getExternalStorageDirectory(), so that folder is loaded under its
                // standard path.
                if (path.equals("/storage/emulated/0")
                        || path.equals("/storage/emulated/0/")
                        || path.equals("/storage/emulated/legacy")
                        || path.equals("/storage/emulated/legacy/")
                        || path.equals("/storage/sdcard0")
                        || path.equals("/storage/sdcard0/")
                        || path.equals("/sdcard")
                        || path.equals("/sdcard/") || path.equals("/mnt/sdcard")
                        || path.equals("/mnt/sdcard/")) {
                    path = (Environment.getExternalStorageDirectory()
                            .toString());
                }
            }

            // The directory test uses the possibly rewritten path, and currentPath is updated
            // before the restart so the loader reads the new folder.
            if (new File(path).isDirectory()) {
                currentPath = path;
                activity.getSupportLoaderManager().restartLoader(
                        4, null, this);
            } else if (file.isFile() && (file.getName().toLowerCase().endsWith(".mp3") || file.getName().toLowerCase().endsWith(".wav"))) {
                // Only .mp3 and .wav names start playback; taps on other files do nothing.
                sendPlayFolder(currentPath, file.getAbsolutePath());
            }
        }

    }

    /**
     * Broadcasts a play request; filepath is null when the whole folder or a single file is played
     * from the popup menu.
     */
    final void sendPlayFolder(String parentPath, String clickedPath) {
        Intent intent = new Intent("MusicService.PLAY_FOLDER");
        intent.putExtra("parentpath", parentPath);
        intent.putExtra("filepath", clickedPath);
        activity.sendBroadcast(intent);
    }

    /**
     * queuepos is 0 for queue and 1 for play next, as the callers pass it.
     */
    final void sendQueueFolder(String parentPath, int queuePos) {
        Intent intent = new Intent("MusicService.QUEUE_FOLDER");
        intent.putExtra("parentpath", parentPath);
        intent.putExtra("queuepos", queuePos);
        activity.sendBroadcast(intent);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        final MenuItem searchItem = menu.findItem(R.id.action_search);

        // The freeapp item is hidden only if the menu has one.
        if (menu.findItem(R.id.freeapp) != null) {
            menu.findItem(R.id.freeapp).setVisible(false);
        }

        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        // Starts each menu creation with an empty query.
        searchView.setQuery("", true);
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public final void onFocusChange(View v, boolean hasFocus) {
                // Losing focus collapses the search view and clears the query, so an abandoned
                // search does not stay applied.
                if (!hasFocus) {
                    MenuItemCompat.collapseActionView(searchItem);
                    searchView.setQuery("", true);
                }
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            public final boolean onQueryTextSubmit(String query) {
                // Submitting collapses the view and resets the filter to the full list; returning
                // false leaves the default submit handling to SearchView.
                MenuItemCompat.collapseActionView(searchItem);
                if (adapter != null) {
                    adapter.getFilter().filter("");
                }
                return false;
            }

            public final boolean onQueryTextChange(String newText) {
                if (adapter != null) {
                    // Filters the current adapter on every change; with no adapter yet the text is
                    // ignored.
                    adapter.getFilter().filter(newText);

                }
                return false;
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
        case R.id.up:
            navigateUp();
            handled = true;
            break;
        default:
            // Any other item is logged and passed on to the default handling.
            Log.e("BrowseActivity", "Menu item not recognized. FeatureId="
                    + item.getItemId());
            handled = super.onOptionsItemSelected(item);
            break;
        }

        return handled;
    }

    private void navigateUp() {
        try {
            File current = new File(currentPath);
            // The canonical form resolves links and relative parts. At the root getParentFile
            // returns null, the exception is caught and printed, and currentPath stays the same,
            // so the same folder is simply reloaded.
            currentPath = current.getParentFile().getCanonicalPath();
        } catch (Exception e) {

            e.printStackTrace();
        }
        if (currentPath != null) {
            activity.getSupportLoaderManager().restartLoader(
                    4, null, this);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the path label has this fragment as its click listener, so every click here means
        // "go up".
        navigateUp();
    }

}
