/*
 * Shows the albums of one artist, or of all artists when no artist id is passed, in a grid whose
 * first row is a header for the artist. AlbumLoader fills the albums list through the loader
 * callbacks, and onLoadFinished builds a SongGridAdapter from that list. The sort menu items store
 * a new order and restart the same loader. Popup menus, context menus, header clicks and grid
 * clicks become broadcasts to the music service or launches of the track and album screens. The
 * grid's scroll position drives the action bar's alpha, and Picasso loads tagged with this
 * activity pause during flings.
 */
package us.lanlelin.winmusicmusicplayer.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.PopupMenu.OnMenuItemClickListener;
import android.util.Log;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.Toast;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.util.ArrayList;
import java.util.List;

import us.lanlelin.winmusicmusicplayer.R;
import us.lanlelin.winmusicmusicplayer.adapters.SongGridAdapter;
import us.lanlelin.winmusicmusicplayer.fragments.BrowseAlbumsFragment;
import us.lanlelin.winmusicmusicplayer.helpers.ActivityUtils;
import us.lanlelin.winmusicmusicplayer.helpers.AppUtils;
import us.lanlelin.winmusicmusicplayer.helpers.MusicUtils;
import us.lanlelin.winmusicmusicplayer.helpers.PlaylistDialogs;
import us.lanlelin.winmusicmusicplayer.helpers.Settings2;
import us.lanlelin.winmusicmusicplayer.listeners.AlbumClickListener;
import us.lanlelin.winmusicmusicplayer.loaders.AlbumLoader;
import us.lanlelin.winmusicmusicplayer.model.ArtistEntry;
import us.lanlelin.winmusicmusicplayer.model.TrackEntry;

/**
 * Acts as its own loader callback, grid item listener and AlbumClickListener, and is passed twice
 * into the adapter built in onLoadFinished.
 */
public class BrowseAlbumActivity extends PlayQueueActivity implements
		LoaderManager.LoaderCallbacks, OnItemClickListener,
		AlbumClickListener {

	private LayoutInflater inflater;

	SongGridAdapter albumAdapter;

	private ActionBar actionBar;
	private GridView songsGrid;
	/**
	 * Null when the intent carried no artist id or a negative one. Most handlers check it before
	 * acting on an artist.
	 */
	private Long artistId;
	String artistName;
	/**
	 * Set only when an artist is browsed; otherwise it keeps 0, as artistName keeps null, and both
	 * still go into the header entry.
	 */
	int albumCount;

	Toast toast = null;
	
	/**
	 * Replaced by each non-empty load. The menu and click handlers map grid positions into it.
	 */
	private List<TrackEntry> albums = new ArrayList<TrackEntry>();
	int counter = 0;
	/**
	 * Last touch position in grid coordinates. The touch listener writes it and the header click
	 * handler reads it to find which header child was hit.
	 */
	private int touchX, touchY;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		applyThemeTo(this);
		super.onCreate(savedInstanceState);
		// The header's art sits behind the action bar, which fades in as the grid scrolls.
		supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		// The overlay feature requested above must be in place before setContentView, because
		// Android rejects window features requested after the content is set.
		if(isDarkTheme())
			setContentView(R.layout.browsealbumactivitylayout_dark);
		else
			setContentView(R.layout.browsealbumactivitylayout);
		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		setupActionBar(actionBar);
		setupSlidingPanel();

		bindViews();

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
				
		Intent intent = getIntent();
		// -1 marks a missing extra, and any negative id becomes null, so AlbumLoader receives null
		// in that case.
		long idTemp = intent.getLongExtra("artist_id", -1);
		artistId = idTemp < 0 ? null : idTemp;

		// Loader id 6 must match the id restarted in sortBy, or a sort change would start a
		// second loader instead of reloading this one.
		getSupportLoaderManager().initLoader(6, null, this);

		// The column count set below is also the shift from grid position to album index in the
		// context menu handlers and the scroll listener, since the header fills one whole row.
		songsGrid = (GridView) findViewById(R.id.songslist);
		
		//Set number of columns based on orientation
		if(AppUtils.isLandscape(this))
			songsGrid.setNumColumns(4);
		else
			songsGrid.setNumColumns(2);
		
		songsGrid.setOnScrollListener(scrollListener);
		songsGrid.setOnItemClickListener(this);
		songsGrid.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				touchX = (int) event.getX();
				touchY = (int) event.getY();
				// Returning false leaves the event to the grid, so scrolling, clicks and
				// long-presses still work; this listener only records where the touch was.
				return false;
			}
		});
		// The grid only draws the header and clicks it as a whole: the click goes on to the
		// header's child under the touch.
		((StickyGridHeadersGridView) songsGrid).setOnHeaderClickListener(new StickyGridHeadersGridView.OnHeaderClickListener() {
			@Override
			public void onHeaderClick(AdapterView<?> parent, View header, long id) {
				Rect hit = new Rect();
				for (int i = 0; i < ((ViewGroup) header).getChildCount(); i++) {
					View child = ((ViewGroup) header).getChildAt(i);
					child.getHitRect(hit);
					// Child hit rects are relative to the header. Shifting them by the grid's left
					// padding and the top of its first child moves them into the grid's
					// coordinates, the same space as touchX and touchY.
					hit.offset(parent.getPaddingLeft(), parent.getChildAt(0).getTop());
					// Every clickable child that contains the touch gets onclick, not only the
					// first one found.
					if (child.isClickable() && hit.contains(touchX, touchY)) {
						onclick(child);
					}
				}
			}
		});
		registerForContextMenu(songsGrid);
		songsGrid.setFastScrollEnabled(true);
		songsGrid.setTextFilterEnabled(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Sets the inherited screen field each time this activity comes to the front.
		screen = 2;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * Handles the header's buttons by view id: play broadcasts PLAY_ARTIST, option opens the
	 * artist popup, and the album art opens BrowseTrackActivity, carrying the artist only when one
	 * is browsed. Other ids are ignored.
	 */
	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.play:
			// Without an artist there is nothing to play.
			if (artistId != null)
				playArtist(artistId);
			break;
		case R.id.option:
			showPopupMenu(v);
			break;
		case R.id.albumart:
			Intent intent = new Intent(this, BrowseTrackActivity.class);
			if (artistId != null) {
				intent.putExtra("artist_id", artistId);
				intent.putExtra("artist", getIntent()
						.getStringExtra("artist"));
			}
			ActivityUtils.startActivityWithFade(this, intent);
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Offers to add the browsed artist to a playlist, and does nothing when no artist id is set.
	 */
	protected final void showPanel() {
		if (artistId != null) {
			PlaylistDialogs.showAddArtistDialog(this, artistId);
		}
	}

	/**
	 * Playback is requested by broadcast; no reply is awaited or checked.
	 */
	private void playArtist(long id) {
		Intent intent = new Intent("MusicService.PLAY_ARTIST");
		intent.putExtra("id", id);
		sendBroadcast(intent);
	}

	/**
	 * Items are keyed by their string resource ids so the click listener can switch on the same
	 * values.
	 */
	void showPopupMenu(View v) {
		PopupMenu popupMenu = new PopupMenu(this, v);
		popupMenu.getMenu().add(0, R.string.play, 1, R.string.play);
		popupMenu.getMenu().add(0, R.string.play_next, 1, R.string.play_next);
		popupMenu.getMenu().add(0, R.string.queue, 1, R.string.queue);
		popupMenu.getMenu().add(0, R.string.add_playlist, 1,
				R.string.add_playlist);
		popupMenu.show();
		popupMenu.setOnMenuItemClickListener(new OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// Without an artist no item has anything to act on.
				if (artistId == null)
					return false;
				switch (item.getItemId()) {
				case R.string.play:
					playArtist(artistId);
					break;
				case R.string.play_next:
					Intent intent = new Intent(
							"MusicService.QUEUE_ARTIST");
					intent.putExtra("id", artistId.longValue());
					// pos 1 goes with Play next and pos 0 with Queue; queueAlbum is called with
					// the same pair for albums.
					intent.putExtra("pos", 1);
					sendBroadcast(intent);
					break;
				case R.string.queue:
					intent = new Intent("MusicService.QUEUE_ARTIST");
					intent.putExtra("id", artistId.longValue());
					intent.putExtra("pos", 0);
					sendBroadcast(intent);
					break;
				case R.string.add_playlist:
					showPanel();
					break;
				default:
					Log.e("BrowseActivity", "Unknown menu item pressed");
				}
				// Returns false even after an item has been handled.
				return false;
			}
		});
	}

	@Override
	public void onCreateContextMenu(android.view.ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		// Context menu for albums
		if (v == songsGrid) {
			AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
			// The grid position is shifted by the column count to get the index into albums: the
			// header takes the whole first row, so with 2 columns position 5 maps to albums.get(3).
			int albumIndex = info.position - songsGrid.getNumColumns();
			// The header's row holds no album.
			if (albumIndex < 0)
				return;
			TrackEntry album = albums.get(albumIndex);
			menu.setHeaderTitle(album.getAlbum());
			menu.add(0, R.string.play, 0, R.string.play);
			menu.add(0, R.string.play_next, 0, R.string.play_next);
			menu.add(0, R.string.queue, 1, R.string.queue);
			menu.add(0, R.string.add_playlist, 2, R.string.add_playlist);
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// There is no header-row check here. onCreateContextMenu adds no items for the header row,
		// so no selection from that row reaches this method.
		AdapterContextMenuInfo info = (AdapterContextMenuInfo) item
				.getMenuInfo();
		// Uses the same shift as onCreateContextMenu, so both resolve the same album for one
		// long-press; change them together.
		int albumIndex = info.position - songsGrid.getNumColumns();
		TrackEntry album = albums.get(albumIndex);

		// Each handled item returns true to consume the selection; unknown ids are logged and
		// passed to the superclass.
		switch (item.getItemId()) {
		case R.string.play:
			playAlbum(album);
			return true;
		case R.string.play_next:
			queueAlbum(album, 1);
			return true;
		case R.string.queue:
			queueAlbum(album, 0);
			return true;
		case R.string.add_playlist:
			PlaylistDialogs.showAddAlbumDialog(BrowseAlbumActivity.this, album.getId());
			return true;
		case R.string.search:
			BrowseAlbumsFragment.searchAlbum(this, album);
			return true;
		case R.string.delete:
			MusicUtils.deleteSongs(this, MusicUtils.getSongsByAlbum(this, album.getId()));
			return true;
		case R.string.share:
			shareTrackInfo(album.getAlbum(), album.getArtist());
			return true;
		default:
			Log.e("BrowseActivity", "Unknown menu item pressed");
			return super.onContextItemSelected(item);
		}
	}

	/**
	 * pos is copied unchanged into the intent; callers pass 1 for play next and 0 for queue.
	 */
	private void queueAlbum(TrackEntry album, int pos) {
		Intent intent = new Intent("MusicService.QUEUE_ALBUM");
		intent.putExtra("id", album.getId());
		intent.putExtra("pos", pos);
		sendBroadcast(intent);
	}

	private void playAlbum(TrackEntry album) {
		Intent intent = new Intent("MusicService.PLAY_ALBUM");
		intent.putExtra("id", album.getId());
		sendBroadcast(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.album_sort_by, menu);
		return true;
	}

	@Override
	public Loader<List<TrackEntry>> onCreateLoader(int id, Bundle args) {
		// Runs for both initLoader and restartLoader, and passes a null artistId through as it is.
		return new AlbumLoader(this, artistId);
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		List<TrackEntry> alb = (List<TrackEntry>) data;
		// A null or empty result leaves albums as it was and only empties the current adapter, if
		// one exists.
		if (alb != null && !alb.isEmpty()) {
			this.albums = alb;
			if (artistId != null) {
				artistName = getIntent().getStringExtra("artist");
				albumCount = albums.size();
				actionBar.setTitle(artistName);
			}
			// Without an artist, -1 stands for all of them.
			ArtistEntry artist = new ArtistEntry(artistId == null ? -1 : artistId);
			artist.setName(artistName);
			artist.setCount(albumCount);
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A new adapter is built on every non-empty load, so a sort change replaces the grid's
			// adapter rather than updating it in place.
			albumAdapter = new SongGridAdapter(alb, inflater,
					artist.getId(), this, artist, this);

			((StickyGridHeadersGridView) songsGrid).setAreHeadersSticky(false);
			songsGrid.setAdapter(albumAdapter);
			albumAdapter.notifyDataSetChanged();
		} else {
			if (albumAdapter != null) {
				albumAdapter.clear();
			}
		}
	}

	@Override
	public void onLoaderReset(Loader loader) {
		// The adapter is still null if no load has ever returned albums.
		if (albumAdapter != null) {
			albumAdapter.clear();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		case R.id.playall:
			sendBroadcast(new Intent("MusicService.PLAY_ALL"));
			break;
		// Each sort item maps to an order string that sortBy stores through Settings2 before the
		// loader restarts.
		case R.id.menu_sort_by_az:
			sortBy("album_key");
			break;
		case R.id.menu_sort_by_za:
			sortBy("album_key DESC");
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
		case R.id.menu_sort_by_year:
			sortBy("minyear DESC");
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	private void sortBy(String sort) {
		Settings2.setAlbumSortOrder(sort);
		// The order is saved first, so it is already stored when onCreateLoader builds the new
		// AlbumLoader that replaces the running one.
		getSupportLoaderManager().restartLoader(6, null, this);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes albums directly without the column shift used by the context menu
		// handlers.
		Log.i("BrowseActivity", "clicked pos:" + position + " - "
				+ albums.get(position).getAlbum());
		Intent intent = new Intent(this, BrowseTrackActivity.class);
		// id is the adapter's item id for the clicked cell and is passed on as album_id.
		intent.putExtra("album_id", id);
		intent.putExtra("artist_id",
				getIntent().getLongExtra("artist_id", -1));
		intent.putExtra("album", albums.get(position).getAlbum());
		intent.putExtra("artist", albums.get(position).getArtist());

		// The song count comes from a different field depending on whether one artist is being
		// browsed: the artist's song count for an artist, the album's otherwise.
		if (artistId != null) {
			intent.putExtra("no_of_songs", albums.get(position).getArtistSongCount());
		} else {
			intent.putExtra("no_of_songs", albums.get(position)
					.getSongCount());
		}
		startActivity(intent);
	}

	@Override
	public final void onAlbumAction(View v, final TrackEntry album) {
		PopupMenu popupMenu = new PopupMenu(this, v);
		popupMenu.inflate(R.menu.album_fragment_menu);
		popupMenu.show();
		popupMenu.setOnMenuItemClickListener(new OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()) {
				case R.id.go_artist:
					// Opens another instance of this activity, scoped to the album's artist.
					Intent intent = new Intent(BrowseAlbumActivity.this,
							BrowseAlbumActivity.class);
					// The artist id is looked up by the name stored in the entry.
					intent.putExtra("artist_id", MusicUtils
							.getArtistIdByName(BrowseAlbumActivity.this,
									album.getArtist()));
					intent.putExtra("artist", album.getArtist());
					ActivityUtils.startActivityWithFade(
							BrowseAlbumActivity.this, intent);
					break;
				case R.id.play:
					playAlbum(album);
					break;
				case R.id.play_next:
					queueAlbum(album, 1);
					break;
				case R.id.add_to_queue:
					queueAlbum(album, 0);
					break;
				case R.string.add_playlist:
					PlaylistDialogs.showAddAlbumDialog(BrowseAlbumActivity.this, album.getId());
					break;
				case R.string.search:
					BrowseAlbumsFragment.searchAlbum(BrowseAlbumActivity.this, album);
					break;
				case R.string.delete:
					MusicUtils.deleteSongs(BrowseAlbumActivity.this, MusicUtils.getSongsByAlbum(BrowseAlbumActivity.this, album.getId()));
					break;
				case R.string.share:
					shareTrackInfo(album.getAlbum(), album.getArtist());
					break;
				default:
					Log.e("BrowseActivity", "Unknown menu item pressed");
					// Unknown ids return false so the click is not consumed.
					return false;
				}
				return true;
			}

		});
	}
	// Create and implement scroll listener
	private OnScrollListener scrollListener = new OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Image loads tagged with this activity pause only while flinging and resume on any
			// other scroll state, so a slow drag or an idle grid keeps loading art.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
				picasso.pauseTag(BrowseAlbumActivity.this);
			} else {
				picasso.resumeTag(BrowseAlbumActivity.this);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// The fade distance is the header's height minus the action bar's, so the bar is fully
			// opaque when the header's bottom meets it. Before any header exists, the action bar's
			// own height is used.
			int headerHeight = ((StickyGridHeadersGridView) songsGrid)
					.getHeaderAt(0) != null ? ((StickyGridHeadersGridView) songsGrid)
					.getHeaderAt(0).getHeight() - actionBar.getHeight()
					: actionBar.getHeight();
			// The first album cell follows the header's row, matching the offset used for context
			// menus.
			View firstChild = view.getChildAt(songsGrid.getNumColumns());
			int scrollY = 0;
			if (firstChild != null) {
				// While the first row is visible, the first album cell's top is the distance left
				// before the header is scrolled past. Once the first row is off screen, the
				// negated top is usually zero or less, and the clamp below turns it into 0.
				scrollY = firstVisibleItem == 0 ? firstChild.getTop()
						: -firstChild.getTop();
			}
			scrollY = Math.max(0, scrollY);
			float ratio = (float) Math.min(scrollY, headerHeight)
					/ headerHeight;
			// Example: a 600 px header and a 150 px action bar give 450. With the first album
			// cell's top at 225, ratio is 0.5 and alpha is (1 - 0.5) * 255 = 127 after truncation.
			// A top of 450 or more gives alpha 0, and a top of 0 gives 255.
			int alphaVal = (int) ((1.0f - ratio) * 255.0f);
			setActionBarAlpha(alphaVal);

		}
	};

	/**
	 * Holds the same id switch as onclick, in the form of a listener object.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.play:
				playArtist(artistId);
				break;
			case R.id.option:
				showPopupMenu(v);
				break;
			case R.id.albumart:
				Intent intent = new Intent(BrowseAlbumActivity.this, BrowseTrackActivity.class);
				if (artistId != null) {
					intent.putExtra("artist_id", artistId);
					intent.putExtra("artist", getIntent()
							.getStringExtra("artist"));
				}
				ActivityUtils.startActivityWithFade(BrowseAlbumActivity.this, intent);
				break;
			}
		}
	};

}
