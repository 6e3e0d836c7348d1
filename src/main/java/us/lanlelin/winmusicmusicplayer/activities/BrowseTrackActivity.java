/*
 * Shows the tracks of one album, artist, genre or playlist, chosen by id extras on the launching
 * intent, under a header with artwork, a title, a track count and play and options buttons.
 * onCreate reads the extras into nullable ids and starts a loader. onCreateLoader picks the loader
 * from those ids, and onLoadFinished installs the list, fills the header and starts the artwork
 * work. Each list position is one past its index in tracks because the header sits at position 0.
 * Sorting and the update broadcast both restart the same loader, while whole-selection playback
 * and queue calls pass the same five ids to methods of the parent activity.
 */
package us.lanlelin.winmusicmusicplayer.activities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.support.v7.graphics.Palette;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;

import java.util.ArrayList;
import java.util.List;

import us.lanlelin.winmusicmusicplayer.PaletteTransformation;
import us.lanlelin.winmusicmusicplayer.R;
import us.lanlelin.winmusicmusicplayer.adapters.TrackListAdapter;
import us.lanlelin.winmusicmusicplayer.loaders.AllTracksLoader;
import us.lanlelin.winmusicmusicplayer.loaders.RecentTracksLoader;
import us.lanlelin.winmusicmusicplayer.loaders.SongLoader;
import us.lanlelin.winmusicmusicplayer.helpers.ArtworkLoader;
import us.lanlelin.winmusicmusicplayer.helpers.PlaylistDialogs;
import us.lanlelin.winmusicmusicplayer.helpers.Settings2;
import us.lanlelin.winmusicmusicplayer.listeners.TrackClickListener;
import us.lanlelin.winmusicmusicplayer.model.Song;

/**
 * Acts as its own loader callbacks, list click listener and per-track action listener; the loader
 * interface is used raw, so results arrive as Object and are cast to a song list in
 * onLoadFinished.
 */
public class BrowseTrackActivity extends PlayQueueActivity implements
        LoaderManager.LoaderCallbacks, AdapterView.OnItemClickListener, TrackClickListener {

    /**
     * The instance created in onCreate replaces this one and is the one that gets registered;
     * onDestroy unregisters whatever the field holds then.
     */
    private BroadcastReceiver updateReceiver = new UpdateReceiver();

    private ImageView albumArtView, blurredAlbum;
    private TextView titleView, artistView, totalView;
    private ImageButton optionButton, headerPlayButton;
    private ListView songList;
    protected ActionBar actionBar;
    /**
     * Null means the intent did not select by that kind of id; onLoadFinished checks album,
     * artist, genre and playlist in that order and builds the header from the first non-null one.
     */
    private Long playlistId, artistId, albumId, rawArtistId,genreId;
    private String selectedTitle, selectedAlbum, selectedArtist;
    ActionBarActivity host;
    private LayoutInflater inflater;
    /**
     * Holds the last non-empty list from the loader; onItemClick and the context menu handlers
     * index it with the list position minus one.
     */
    private List<Song> tracks = new ArrayList<Song>();
    TrackListAdapter adapter;
    View headerView ;
    /**
     * initLoader, the receiver and sortBy all use this same id, so each restart replaces the
     * single loader rather than adding another.
     */
    private int loaderId = 0;


    /**
     * Picks one dialog by precedence: album, narrowed to the album-artist pair when rawArtistId is
     * positive, then artist, playlist and genre; if all are null it does nothing. For example
     * album 7 with artist_id 3 on the intent gives the album-artist dialog, while album 7 with no
     * artist extra leaves rawArtistId at -1 and gives the plain album dialog.
     */
    protected final void showAddToPlaylistDialog() {
        if (albumId != null) {
            if (null != rawArtistId && rawArtistId > 0)
                PlaylistDialogs.showAddAlbumArtistDialog(this, albumId,
                        rawArtistId);
            else
                PlaylistDialogs.showAddAlbumDialog(this, albumId);
        } else if (artistId != null) {
            PlaylistDialogs.showAddArtistDialog(this, artistId);
        } else if (playlistId != null) {
            PlaylistDialogs.showAddPlaylistDialog(this, playlistId);
        } else if (genreId != null) {
            PlaylistDialogs.showAddGenreDialog(this, genreId);
        }
    }

    @SuppressLint({"InlinedApi", "NewApi"})
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Runs before super.onCreate and setContentView so the chosen theme is in place when the
        // layout is inflated.
        applyThemeTo(this);
        super.onCreate(savedInstanceState);
        // The header's art sits behind the action bar, which fades in as the list scrolls.
        supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

        // The overlay feature has to be requested before setContentView, so this layout choice
        // must stay after that call.
        if (isDarkTheme()) {
            setContentView(R.layout.browsetrackactivitylayout_dark);
        } else {
            setContentView(R.layout.browsetrackactivitylayout);
        }
        host = this;
        actionBar = getSupportActionBar();
        setupActionBar(actionBar);
        setupSlidingPanel();

        songList = (ListView) findViewById(R.id.songs);
        int headerId = isDarkTheme() ? R.layout.header_dark : R.layout.header;
        updateDividerVisibility(songList);

        LayoutInflater inflater = (LayoutInflater) host
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        headerView = inflater.inflate(headerId,
                null, false);

        // Added before any adapter is set, since the adapter is only set in onLoadFinished; older
        // ListView versions require header views to be added before setAdapter. The header's views
        // are looked up below, after this call.
        songList.addHeaderView(headerView);
        bindViews();
        songList.setOnScrollListener(scrollListener);


        titleView = (TextView) findViewById(R.id.cur_songTitle);
        artistView = (TextView) findViewById(R.id.cur_artist);
        totalView = (TextView) findViewById(R.id.total);

        optionButton = (ImageButton) findViewById(R.id.option);
        albumArtView = (ImageView) findViewById(R.id.albumart);
        blurredAlbum = (ImageView) findViewById(R.id.blurredAlbum);
        headerPlayButton = (ImageButton) findViewById(R.id.play);

        artistView.setTextColor(MainActivity.textColor);
        totalView.setTextColor(MainActivity.textColor);
        titleView.setTextColor(MainActivity.textColor);

        headerPlayButton.getBackground().setColorFilter(accentFilter);


        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        this.inflater = ((LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE));

        // Album, artist and genre default to -1 and keep only ids of 0 or more. Playlist defaults
        // to -3 and keeps anything above -3, so the special playlist ids -1 and -2 survive while
        // an absent extra becomes null.
        long albumID = getIntent().getLongExtra("album_id", -1);
        albumId = albumID < 0 ? null : albumID;
        long artistID = getIntent().getLongExtra("artist_id", -1);
        artistId = artistID < 0 ? null : artistID;

        long playlistID = getIntent().getLongExtra("playlist_id", -3);
        playlistId = playlistID < -2 ? null : playlistID;
        long genreID = getIntent().getLongExtra("genre_id", -1);
        genreId = genreID < 0 ? null : genreID;

        // The same artist_id extra is read again without the negative-to-null mapping, so
        // rawArtistId holds -1 when the extra is absent. showAddToPlaylistDialog and the loaders check for a
        // value greater than 0.
        rawArtistId = getIntent().getLongExtra("artist_id", -1);
        // Must follow the reading of every id, because onCreateLoader chooses and configures the
        // loader from those fields.
        getSupportLoaderManager().initLoader(loaderId, null, this);

        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        songList.setOnItemClickListener(this);
        registerForContextMenu(songList);

        songList.setFastScrollEnabled(true);
        songList.setTextFilterEnabled(true);

        // Registered here and removed only in onDestroy, so update broadcasts also reload the list
        // while the activity is paused.
        updateReceiver = new UpdateReceiver();
        IntentFilter updateIntent = new IntentFilter();
        updateIntent.addAction("Main1.UPDATE_PLAYLIST_TRACK");
        registerReceiver(updateReceiver, updateIntent);

    }
    @Override protected void onResume () {
        super.onResume();

        screen = 1;

    }
    @Override
    protected void onPause() {
        super.onPause();

    }

    /**
     * Acts only on the action; the id extra, defaulting to -1, is logged and otherwise unused.
     */
    private final class UpdateReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            long value = intent.getLongExtra("id", -1);
            Log.d("A", "Received intent for action " + intent.getAction()
                    + " for id: " + value);

            if ("Main1.UPDATE_PLAYLIST_TRACK".equals(action)) {
                // reload the track list so the ListView stays up to date
                getSupportLoaderManager().restartLoader(loaderId, null, BrowseTrackActivity.this);
            }

        }

    }

    /**
     * Handler for the per-row action control; passes the row's view, track and position on to
     * showPopup from the parent activity.
     */
    @Override
    public final void onTrackAction(View v, Song track, int pos) {
        showPopup(v, track, pos);
    }

    /**
     * Builds one artwork bitmap for the whole track list off the UI thread, for headers without a
     * single album (artist, genre, playlist). artwork is written in doInBackground and read in
     * onPostExecute, which AsyncTask runs on the UI thread after the background step finishes.
     */
    private final class ArtworkTask extends AsyncTask<Object, Object, Object> {
        Bitmap artwork;

        @Override
        protected final void onPreExecute() { }

        @Override
        protected final Object doInBackground(Object... params) {

            // A square target: the large width scaled by display density is used for both width
            // and height.
            int scaledSize = ArtworkLoader.scaleDimension(ArtworkLoader.largeWidth,
                    ArtworkLoader.getDisplayDensity(host));
            artwork = ArtworkLoader.getSongsArtwork(tracks, host,
                    scaledSize, scaledSize);
            return null;
        }

        @Override
        protected final void onPostExecute(Object result) {
            // When no artwork is found the art view keeps what it showed; the adapter is refreshed
            // either way.
            if (artwork != null) {
                albumArtView.setImageBitmap(artwork);
            }
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Opens the artist browser for the track's artist, passing both its id and its name as extras.
     */
    @Override
    public final void goToArtist(Song track) {

        long id = track.getArtistId();

        Intent i = new Intent(BrowseTrackActivity.this,
                BrowseAlbumActivity.class);
        i.putExtra("artist_id", id);
        i.putExtra("artist", track.getArtist());
        startActivity(i);

    }

    /**
     * Options for the whole selection, opened from the header's option button. Item ids reuse
     * string resource ids so the click switch can compare against the same constants. The listener
     * is set right after show(), on the same UI-thread call, before any click can be delivered.
     */
    final void showOptionsMenu(View sender) {
        PopupMenu popupMenu = new PopupMenu(BrowseTrackActivity.this, sender);
        popupMenu.getMenu().add(0, R.string.play, 1, R.string.play);
        popupMenu.getMenu().add(0, R.string.play_next, 1, R.string.play_next);
        popupMenu.getMenu().add(0, R.string.queue, 1, R.string.queue);
        popupMenu.getMenu().add(0, R.string.add_playlist, 1, R.string.add_playlist);
        popupMenu.show();
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public final boolean onMenuItemClick(final MenuItem item) {

                switch (item.getItemId()) {
                    case R.string.add_playlist:
                        showAddToPlaylistDialog();
                        break;

                    case R.string.play:
                        // Play starts at index 0 of the selection; play next and queue differ only
                        // in their first argument, 1 and 0, the same values the per-track handlers
                        // pass to queueTrack.
                        playTracks(0, albumId, playlistId, artistId, genreId, rawArtistId);
                        break;

                    case R.string.play_next:
                        queueTracks(1, albumId, playlistId, artistId, genreId, rawArtistId);
                        break;

                    case R.string.queue:
                        queueTracks(0, albumId, playlistId, artistId, genreId, rawArtistId);
                        break;

                    default:// if no case added above
                        Log.e("BrowseActivity", "Unknown menu item pressed");
                }

                // Returning false reports the click as not consumed; the chosen action has already
                // run.
                return false;
            }
        });
    }

    /**
     * Handles the same three ids as clickListener below, with album art and play both starting
     * playback at index 0.
     */
    public void onclick(View v) {

        switch (v.getId()) {

            case R.id.option:
                showOptionsMenu(v);
                break;

            case R.id.play:

                playTracks(0, albumId, playlistId, artistId, genreId, rawArtistId);
                break;

            case R.id.albumart:

                playTracks(0, albumId, playlistId, artistId, genreId, rawArtistId);
                break;

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate; unregisterReceiver throws for a receiver that
        // is not registered, so the field must still hold the registered instance here.
        unregisterReceiver(updateReceiver);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // Position 1 is the first track, index 0; for example position 3 plays tracks.get(2).
        int index = position - 1;
        // the header view sits at position 0 and has no track
        if (index < 0) {
            return;
        }
        Log.i("BrowseActivity", "clicked pos:" + index + " - " + tracks.get(index).getTitle());
        // Plays the whole selection from the clicked index instead of queueing a single track.
        playTracks(index, albumId, playlistId, artistId, genreId, rawArtistId);

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        int id = v.getId();
        Log.d("BrowseActivity", "onCreateContextMenu{ view id=" + id + ";play_queue=16908298");
        View view = findViewById(v.getId());
        Log.d("BrowseActivity", "view: " + view.getClass().getCanonicalName());
        if (v == songList) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            Song selected;
            // if the user long pressed on the header, there is no index
            // and shouldn't display the context menu
            if (info.position < 1) {
                return;
            }
            selected = tracks.get(info.position - 1);

            menu.setHeaderTitle(selected.getTitle());

            // Kept in fields as well as used for the menu title; the item handlers below read the
            // track from tracks again by position.
            selectedTitle = selected.getTitle();
            selectedAlbum = selected.getAlbum();
            selectedArtist = selected.getArtist();

            // The middle argument is the display order; items sharing an order keep insertion
            // order, so remove-from-playlist, go-to-album and go-to-artist, all at 5, appear in
            // the order added.
            menu.add(0, R.string.play, 0, R.string.play);
            menu.add(0, R.string.play_next, 1, R.string.play_next);
            menu.add(0, R.string.queue, 1, R.string.queue);
            menu.add(0, R.string.add_playlist, 1, R.string.add_playlist);
            menu.add(0, R.string.share, 2, R.string.share);
            menu.add(0, R.string.delete, 3, R.string.delete);
            menu.add(0, R.string.details, 4, R.string.details);
            // Only offered inside a playlist; the handler checks playlistId again before removing.
            if (playlistId != null) {
                menu.add(0, R.string.remove_from_playlist, 5,
                        R.string.remove_from_playlist);
            }
            menu.add(0, R.string.go_album, 5, R.string.go_album);
            menu.add(0, R.string.go_artist, 5, R.string.go_artist);
            menu.add(0, R.string.ringtone, 6, R.string.ringtone);
            menu.add(0, R.string.search, 7, R.string.search);
        }

    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuItem
                .getMenuInfo();
        int id = menuItem.getItemId();
        Log.d("BrowseActivity", "onContextItemSelected{ position=" + info.position
                + ";menu_id=" + id);
        // This menu is only built for positions 1 and up, so subtracting one stays within tracks.
        Song track = tracks.get(info.position - 1);
        switch (menuItem.getItemId()) {
            case R.string.play:
                playTrack(track);
                return true;
            case R.string.play_next:
                queueTrack(track, 1);
                return true;
            case R.string.queue:
                queueTrack(track, 0);
                return true;
            case R.string.add_playlist:

                PlaylistDialogs.showAddTrackDialog(host, track);
                return true;
            case R.string.remove_from_playlist:
                if (playlistId != null)
                    PlaylistDialogs.removeTrackFromPlaylist(host,
                            track.getId(), playlistId);
                return true;
            case R.string.delete:
                deleteTrack(track);
                return true;
            case R.string.share:
                shareTrack(track);
                return true;
            case R.string.details:
                showDetails(track);
                return true;
            case R.string.ringtone:
                setRingtone(this, track);
                return true;
            case R.string.search:
                searchTrack(track);
                return true;

            case R.string.go_album:
                goToAlbum(track);
                return true;
            case R.string.go_artist:
                goToArtist(track);
                return true;
            default:
                // if none of the above, pass it up the chain to super
                Log.e("BrowseActivity", "Unknown menu item pressed");
                return super.onContextItemSelected(menuItem);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.song_sort_by, menu);
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back first collapses an expanded or anchored player panel; only when it is collapsed, or
        // there is no panel, does back leave the activity.
        if (slidingPanel!=null&&(slidingPanel.isPanelExpanded() || slidingPanel.isPanelAnchored()) )
            slidingPanel.collapsePanel();
        else
            super.onBackPressed();
    }

    /**
     * Has two jobs: pausing this screen's image loads during a fling, and fading the action bar in
     * as the header scrolls away.
     */
    private final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public final void onScrollStateChanged(AbsListView absListView, int scrollState) {
            if (scrollState == SCROLL_STATE_FLING) {
                // Picasso requests here are tagged with host, so this pauses only this activity's
                // loads while the list flings and resumes them in any other scroll state.
                picasso.pauseTag(host);
            } else {
                picasso.resumeTag(host);
            }
        }

        @Override
        public final void onScroll(AbsListView scrollView, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {

            // How far the header can scroll before the action bar covers all that is left of it.
            int headerHeight = headerView.getHeight()
                    - actionBar.getHeight();

            // Child 1 follows the first visible view. While the header is first visible it is the
            // first track row, whose top shows how much header remains; after that its top is
            // negated, and the clamp below turns that into 0, giving full opacity.
            View child = scrollView.getChildAt(1);
            int scrollViewOffset = 0;
            if (child != null) {
                if (firstVisibleItem == 0) {
                    scrollViewOffset = child.getTop();
                } else {
                    scrollViewOffset = -child.getTop();
                }
            }

            // Example: a 400 px header and a 100 px action bar give headerHeight 300. A first row
            // at top 150 gives fraction 0.5 and alpha (int)(255 * 0.5) = 127, a top of 300 or more
            // gives 0, and a top of 0 or below gives 255. If headerHeight is 0, as before layout,
            // the float division yields NaN and the cast gives alpha 0.
            float scrollFraction = (float) Math.min(
                    Math.max(scrollViewOffset, 0), headerHeight) / headerHeight;

            int filterSliderValue = (int) (255 * (1 - scrollFraction));
            setActionBarAlpha(filterSliderValue);


        }
    };

    /**
     * Same dispatch as onclick above, held as a listener object.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            switch (v.getId()) {
                case R.id.albumart:
                    playTracks(0, albumId, playlistId, artistId, genreId, rawArtistId);
                    break;
                case R.id.option:
                    showOptionsMenu(v);
                    break;
                case R.id.play:
                    playTracks(0, albumId, playlistId, artistId, genreId, rawArtistId);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Runs for initLoader in onCreate and for every restartLoader, reading the ids fixed in
     * onCreate.
     */
    @Override
    public Loader<List<Song>> onCreateLoader(int id, Bundle bundle) {
        // -1 selects the favourites and -2 selects recently added tracks. Any other state is filtered
        // by whichever of the ids are non-null.
        return playlistId != null && playlistId.longValue() == -1L
                ? new AllTracksLoader(host)
                : playlistId != null && playlistId.longValue() == -2L
                ? new RecentTracksLoader(host)
                : new SongLoader(host, artistId, albumId, genreId, playlistId, rawArtistId);
    }

    /**
     * Non-empty results replace tracks and the adapter and fill the header from the intent extras;
     * an empty or null result sets an empty adapter and leaves tracks as it was.
     */
    @Override
    public void onLoadFinished(Loader listLoader, Object o) {
        List<Song> list = (List<Song>) o;
        boolean drawColor = false;
        if (list != null && !list.isEmpty()) {
            adapter = new TrackListAdapter(list, inflater, this);
            tracks = list;
            songList.setAdapter(adapter);

            adapter.notifyDataSetChanged();

            if (albumId != null) {

                String albumName = getIntent().getStringExtra("album");
                String artistName = getIntent().getStringExtra("artist");

                int num = tracks.size();

                titleView.setText(albumName);
                artistView.setText(artistName);

                // Example: 1 track gives "1 song" and 12 give "12 songs"; the empty branch below
                // writes "0 song".
                totalView.setText(String
                        .format("%d %s", num, (num > 1) ? "songs" : "song"));

                String artworkUri = ContentUris.withAppendedId(
                        Uri.parse("content://media/external/audio/albumart"), albumId)
                        .toString();

                // sets the album art and blurred palette
                picasso
                        .load(artworkUri)
                        .error(ArtworkLoader.getDefaultArtwork())
                        .tag(host)
                        .memoryPolicy(MemoryPolicy.NO_STORE)
                        .placeholder(ArtworkLoader.getDefaultArtwork())
                        .transform(PaletteTransformation.getInstance())
                        .into(albumArtView, new Callback() {
                            // The request is tagged with host for the fling pause, kept out of
                            // Picasso's memory cache by NO_STORE, and shows the default artwork as
                            // both placeholder and error image. On success the displayed drawable
                            // is read back as a bitmap to build a blurred, palette-tinted
                            // backdrop.
                            @Override
                            public void onSuccess() {
                                Bitmap bitmap = ((BitmapDrawable) albumArtView.getDrawable()).getBitmap();
                                Bitmap blurredBitmap = ArtworkLoader.getBlurredAlbumArt(bitmap, host).bitmap;
                                Palette palette = PaletteTransformation.getPalette(bitmap);
                                // The art's muted swatch, falling back to the dark primary colour
                                // when the palette has none.
                                int mainColor = palette.getMutedColor(getResources().getColor(R.color.primary_dark));

                                final Bitmap tinted;
                                try {
                                    // A mutable copy is needed because setPixel writes to it; if
                                    // the blur gave a null bitmap the copy throws and the callback
                                    // returns with the backdrop unchanged.
                                    tinted = blurredBitmap.copy(Bitmap.Config.ARGB_8888, true);
                                } catch (NullPointerException e) {
                                    return;
                                }

                                for (int x = 0; x < tinted.getWidth(); x++) {
                                    for (int y = 0; y < tinted.getHeight(); y++) {

                                        int pixel = tinted.getPixel(x, y);

                                        int r = ((pixel >> 16) & 255);
                                        int g = ((pixel >> 8) & 255);
                                        int b = pixel & 255;
                                        int a = ((pixel >> 24) & 255);

                                        // Each channel, alpha included, keeps 40% of the blurred
                                        // pixel and takes 60% from mainColor; for example red 200
                                        // over a muted red of 100 gives 200 * 0.4 + 100 * 0.6 =
                                        // 140.
                                        r = (int) (r * 0.4f + ((mainColor >> 16) & 255) * (1 - 0.4f));
                                        g = (int) (g * 0.4f + ((mainColor >> 8) & 255) * (1 - 0.4f));
                                        b = (int) (b * 0.4f + (mainColor & 255) * (1 - 0.4f));
                                        a = (int) (a * 0.4f + ((mainColor >> 24) & 255) * (1 - 0.4f));

                                        // Repacks the channels as ARGB; each blend stays within 0
                                        // to 255, so no channel spills into its neighbour.
                                        int c = (b) | (g << 8) | (r << 16) | (a << 24);
                                        tinted.setPixel(x, y, c);
                                    }
                                }

                                // Sets the tinted bitmap through runOnUiThread, so the view is
                                // only touched on the UI thread.
                                host.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        blurredAlbum.setImageBitmap(tinted);
                                    }
                                });
                            }

                            @Override
                            public void onError() {

                            }
                        });
                // The title is set straight away while the art loads asynchronously.
                actionBar.setTitle(albumName);

            } else if (artistId != null) {
                // drawColor marks headers without a single album, whose artwork comes from
                // ArtworkTask instead of Picasso.
                drawColor = true;
                String artistName = getIntent().getStringExtra("artist");

                int num = tracks.size();

                titleView.setText(artistName);
                artistView.setText("All songs Of " + artistName);

                totalView.setText(String
                        .format("%d %s", num, (num > 1) ? "songs" : "song"));
                actionBar.setTitle(artistName);

            } else if (genreId != null) {
                drawColor = true;

                String genreName = getIntent().getStringExtra("genre");
                int num = tracks.size();

                titleView.setText(genreName);
                artistView.setText("All songs Of " + genreName);

                totalView.setText(String
                        .format("%d %s", num, (num > 1) ? "songs" : "song"));
                actionBar.setTitle(genreName);
            } else if (playlistId != null) {
                drawColor = true;
                String folderName = getIntent().getStringExtra("playlist");
                int num = tracks.size();

                titleView.setText(folderName);
                artistView.setText("All songs Of " + folderName);

                totalView.setText(String
                        .format("%d %s", num, (num > 1) ? "songs" : "song"));
                actionBar.setTitle(folderName);

            }
            if (drawColor) {
                ArtworkTask task = new ArtworkTask();
                // From API 11 plain execute() runs tasks one at a time, so the thread pool lets
                // this run beside other AsyncTasks; older versions use execute().
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    task.execute();
                }
            }

        } else {

            // An empty playlist still shows its name and a zero count; other empty selections
            // leave the header text as the layout set it.
            if (playlistId != null) {
                String folderName = getIntent().getStringExtra("playlist");
                int num = 0;

                titleView.setText(folderName);
                artistView.setText("All songs Of " + folderName);
                totalView.setText(String
                        .format("%d %s", num, "song"));
                actionBar.setTitle(folderName);
            }

            // A fresh empty adapter clears rows from an earlier load, for example after an update
            // broadcast empties a playlist.
            adapter = new TrackListAdapter(new ArrayList<Song>(), inflater, this);
            songList.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // adapter stays null until the first load finishes.
        if (adapter != null) {
            adapter.notifyDataSetChanged();

        }
    }

    /**
     * Sort items store an order and reload, home finishes the activity, and play all only sends a
     * broadcast without touching this list.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        switch (menuItem.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            case R.id.menu_sort_by_album:

                // Each value is an ordering over media store track columns, with DESC for reverse;
                // A-Z uses title_key and Z-A uses title_key DESC.
                sortBy("album");
                break;
            case R.id.menu_sort_by_album_za:
                sortBy("album DESC");
                break;
            case R.id.menu_sort_by_artist:
                sortBy("artist");
                break;
            case R.id.menu_sort_by_artist_za:
                sortBy("artist DESC");
                break;
            case R.id.menu_sort_by_az:
                sortBy("title_key");
                break;
            case R.id.menu_sort_by_duration:
                sortBy("duration DESC");
                break;
            case R.id.menu_sort_by_filename:
                sortBy("_data");
                break;
            case R.id.menu_sort_by_year:
                sortBy("year DESC");
                break;
            case R.id.menu_sort_by_za:
                sortBy("title_key DESC");
                break;

            case R.id.playall:

                Intent i = new Intent("MusicService.PLAY_ALL");
                host.sendBroadcast(i);
                break;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
        return true;
    }

    /**
     * Stores the order through Settings2 before restarting the loader, so the new loader is
     * created only after the new order has been saved.
     */
    private void sortBy(String sortOrder) {
        Settings2.setSongSortOrder(sortOrder);
        host.getSupportLoaderManager().restartLoader(loaderId, null, this);
    }

}
