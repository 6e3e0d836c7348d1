/*
 * Drives a music player screen that binds to a playback service and mirrors its state in a
 * sliding-up panel: now-playing text and artwork, play, shuffle and repeat buttons, a seek bar, a
 * drag-sortable queue list and embedded lyrics. onCreate registers two broadcast receivers, binds
 * the service and starts a timer that waits for the binding. Once onServiceConnected sets
 * musicService, it refreshes the panel, buttons and queue and replays any pending play intent.
 * After that, service broadcasts for metadata, play state, queue and mode changes drive the
 * refreshes, while a background task polls the playback position every 100 ms for the seek bar.
 * Theme mode, text colour, colour filters and action-bar drawables are static fields, so every
 * instance and subclass shares them, and bindViews and setupSlidingPanel must have run before any
 * service callback or receiver touches the views.
 */
package us.lanlelin.winmusicmusicplayer.activities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mobeta.android.dslv.DragSortListView;
import com.nineoldandroids.view.animation.AnimatorProxy;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

import us.lanlelin.NavigationDrawerFragment;
import us.lanlelin.views.Views.MySeekBar;
import us.lanlelin.winmusicmusicplayer.R;
import us.lanlelin.winmusicmusicplayer.adapters.QueueListAdapter;
import us.lanlelin.winmusicmusicplayer.IMusicService;
import us.lanlelin.winmusicmusicplayer.PaletteTransformation;
import us.lanlelin.winmusicmusicplayer.PicassoScrollListener;
import us.lanlelin.winmusicmusicplayer.PicassoProvider;
import us.lanlelin.winmusicmusicplayer.helpers.AppUtils;
import us.lanlelin.winmusicmusicplayer.helpers.ArtworkLoader;
import us.lanlelin.winmusicmusicplayer.helpers.FormatUtils;
import us.lanlelin.winmusicmusicplayer.helpers.MusicUtils;
import us.lanlelin.winmusicmusicplayer.helpers.PlaylistDialogs;
import us.lanlelin.winmusicmusicplayer.helpers.Settings2;
import us.lanlelin.winmusicmusicplayer.model.Song;
import us.lanlelin.winmusicmusicplayer.loaders.TrackCursor;
import us.lanlelin.winmusicmusicplayer.b.SleepTimerDialog;
import us.lanlelin.winmusicmusicplayer.listeners.TrackClickListener;

/**
 * The activity is its own service connection, click listener, rating listener, drawer callback and
 * track-action listener, so each of those callbacks works on this activity's shared fields.
 */
public class PlayQueueActivity extends ActionBarActivity implements
		ServiceConnection, View.OnClickListener, RatingBar.OnRatingBarChangeListener,
		NavigationDrawerFragment.NavigationDrawerCallbacks, TrackClickListener {
	static String TAG = PlayQueueActivity.class.getSimpleName();

	/**
	 * Shared by every instance through static fields. setupActionBar creates both from the same
	 * resource with the accent filter, and setActionBarAlpha fades them together.
	 */
	public static Drawable actionBarBackground;
	public static Drawable statusBarBackground;


	/**
	 * Built by initColorFilters: accentFilter multiplies by the theme colour from Settings2 and
	 * greyFilter multiplies by grey. Both stay null until the first bindViews call, and each later
	 * call replaces them for every instance.
	 */
	public static PorterDuffColorFilter greyFilter, accentFilter;

	protected ImageButton playOptionButton;

	/**
	 * Read once when the class loads. onCreate and onKeyUp compare it with Honeycomb.
	 */
	public static final int sdkVersion = android.os.Build.VERSION.SDK_INT;

	/**
	 * themeMode 0 selects the light theme and 1 the dark one, as read by isDarkTheme and
	 * applyThemeTo. textColor holds the theme colour stored by loadTextColor and serves both for
	 * text and, when the action bar is solid, as the bar's colour.
	 */
	public static int themeMode = 0, textColor = 0;

	/**
	 * Kept in a field because Picasso holds targets only weakly, so without this reference the
	 * callback could be collected before the artwork arrives. loadArtwork also uses it to cancel
	 * the previous request.
	 */
	Target artworkTarget;

	Picasso picasso;

	/**
	 * The track that the open popup menu acts on. showPopup and onTrackAction set it before they
	 * show their menus.
	 */
	Song selectedTrack;

	private ImageButton previousButton, nextButton, repeatButton,
			shuffleButton, playlistButton;

	private RatingBar ratingBar;

	TextView currentDurationText;

	private static String proPackageName = "us.lanlelin.funplaymusicplayerpro";

	private LayoutInflater layoutInflater;

	public IMusicService musicService;

	/**
	 * Grid column counts. setColumnCount rewrites all four on each call and doubles them on large
	 * screens.
	 */
	public static int portraitColumns = 2, landscapeColumns = 4,
			smallColumns = 3, largeColumns = 6;

	/**
	 * Mirrors the alpha, 0 to 255, last passed to setActionBarAlpha.
	 */
	public static int actionBarAlpha = 0;

	/**
	 * The last queue load that loadQueue started. It is checked so that a second load is not
	 * started while one is still running.
	 */
	QueueLoadTask queueLoadTask;

	private ImageButton playButton;

	View headerBackground, footerBackground;

	/**
	 * Runs scheduleAutoExpand's polling on the UI thread. scheduleAutoExpand replaces it with a
	 * new Handler each time it starts.
	 */
	Handler handler = new Handler();

	/**
	 * The self-reposting auto-expand check. It removes its own callbacks before it decides whether
	 * to post again.
	 */
	Runnable pendingRunnable;

	public NavigationDrawerFragment drawerFragment;

	DrawerLayout drawerLayout;

	private ImageView songImage;

	MySeekBar progressBar;

	/**
	 * Queue position of the row whose action menu is open. The remove item of that menu uses it.
	 */
	int selectedPosition = 0;

	private TextView lyricsText;

	/**
	 * Polls for the service binding in updateCurrentTrackWhenBound. It is cancelled once the
	 * service is bound and again in onDestroy.
	 */
	Timer timer = new Timer();

	protected BroadcastReceiver musicModeReceiver;

	/**
	 * Drives drag-to-sort and fling-to-remove on the queue list. bindViews configures it from the
	 * flags declared after that method.
	 */
	private com.mobeta.android.dslv.DragSortController dragController;

	private DragSortListView queueList;

	public static int darkThemeFlag = 0;

	protected SlidingUpPanelLayout slidingPanel;

	private ImageView miniIcon;

	private ImageView backArrow;

	private View backgroundView;

	private TextView artistText;

	private ImageButton miniPlayButton, miniNextButton;

	public static int currentTab = 2;

	/**
	 * Measured heights gathered by the pre-draw listeners in bindViews. updateBottomPadding uses
	 * them only once both are non-zero.
	 */
	int headerHeight = 0, totalPadding = 0;

	private View playQueueContainer;

	/**
	 * Artwork colours taken from the palette swatch: index 0 is the background colour and index 1
	 * the title text colour. initColorFilters resets both to 0.
	 */
	Integer[] colorValues = new Integer[2];

	private ScrollView lyricsScroll;

	/**
	 * Handles META_CHANGED and PLAYSTATE_CHANGED. It is registered in onCreate and unregistered in
	 * onDestroy.
	 */
	protected MusicStateReceiver receiver = new MusicStateReceiver();

	/**
	 * Tints the status bar. It is created lazily by whichever of setupActionBar,
	 * applyActionBarColors or onPanelExpanded runs first.
	 */
	SystemBarTintManager tintManager;

	private TextView miniArtistText;

	private TextView miniSongTitle, songTitle, totalDurationText;

	private QueueListAdapter queueAdapter;

	/**
	 * Handle returned by bindMusicService, kept so that onDestroy can unbind. It is null after
	 * unbinding.
	 */
	private MusicUtils.ServiceBinding serviceBinding;

	/**
	 * Refreshed from Settings2 on each artwork load, so a settings change takes effect on the next
	 * track.
	 */
	boolean useArtworkColor = true;

	/** Which screen's player this is: 0 main, 1 track list, 2 artist albums. */
	int screen;


	/**
	 * Hides the divider by making it fully transparent when dividers are switched off or cards are
	 * used, and restores full opacity otherwise. The list must have a divider drawable.
	 */
	public static void updateDividerVisibility(ListView listView) {
		if (!Settings2.isShowDivider() || Settings2.isUseCardList()) {
			listView.getDivider().setAlpha(0);

		} else {
			listView.getDivider().setAlpha(255);
		}
	}

	/**
	 * Picks the grid's column count from screen size, orientation and the three-row setting. A
	 * screen counts as large when its layout size is at least SCREENLAYOUT_SIZE_LARGE. Example: a
	 * large tablet in landscape with threeRowGrid on gets largeColumns, which is 12, and a phone
	 * in portrait with the setting off gets portraitColumns, which is 2.
	 */
	public final void setColumnCount(GridView gridView) {
		int screenCategory = getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;
		boolean isLarge = (screenCategory >= Configuration.SCREENLAYOUT_SIZE_LARGE);

		
		if (isLarge) {
			// Large screens take twice the base counts.
			landscapeColumns = 8;
			portraitColumns = 4;
			smallColumns = 6;
			largeColumns = 12;
            
		} else {
			landscapeColumns = 4;
			portraitColumns = 2;
			smallColumns = 3;
			largeColumns = 6;
		}

		if (AppUtils.isLandscape(this)) {
			if (!Settings2.threeRowGrid) {
				gridView.setNumColumns(landscapeColumns);
			} else {
				gridView.setNumColumns(largeColumns);
			}
		} else {
			if (!Settings2.threeRowGrid) {
				gridView.setNumColumns(portraitColumns);
			} else {
				gridView.setNumColumns(smallColumns);
			}
		}
	}

	/**
	 * With artwork colouring off, the default scheme is applied at once. Otherwise the colours
	 * come later from loadArtwork's palette. A null or empty art path leaves the current artwork
	 * and colours unchanged.
	 */
	public final void refreshArtwork() {
		useArtworkColor = Settings2.isAlbumArtColorPlayer();

		if (!useArtworkColor) {
			applyColorScheme();
		} else {
			String path = MusicUtils.getAlbumArtUri();
			if (path != null && !path.equalsIgnoreCase("")) {
				loadArtwork(path);
			}
		}
	}

	/**
	 * Loads the artwork into both the full-size image and the mini icon. On success it colours the
	 * header, footer, background and seek bar from a palette swatch.
	 */
	private void loadArtwork(String path) {
		// A late result of the last track's load must not replace this one's.
		if (artworkTarget != null)
			picasso.cancelRequest(artworkTarget);
		artworkTarget = new Target() {
			@Override
			public final void onBitmapFailed(Drawable drawable) {
				// With skipErrorArtwork set, both images keep what they showed before. The default
				// colour scheme is applied in either case.
				if (!ArtworkLoader.skipErrorArtwork) {
					songImage.setImageDrawable(drawable);
					// The mini icon always falls back to default_artwork, while the large image
					// shows the drawable that Picasso passes in.
					miniIcon.setImageResource(R.drawable.default_artwork);
				}
				applyColorScheme();
			}

			@Override
			public final void onBitmapLoaded(Bitmap bitmap,
					Picasso.LoadedFrom loadedFrom) {
				miniIcon.setImageBitmap(bitmap);
				songImage.setImageBitmap(bitmap);

				Palette palette = PaletteTransformation.getPalette(bitmap);

				useArtworkColor = Settings2.isAlbumArtColorPlayer();

				// The swatch is chosen to suit the theme: dark muted for the dark theme and light
				// muted otherwise, falling back to the plain muted swatch. With no swatch at all,
				// no colours change.
				Palette.Swatch swatch = null;
				if (isDarkTheme()) {
					swatch = palette.getDarkMutedSwatch();
				} else {
					swatch = palette.getLightMutedSwatch();
				}

				if (swatch == null) {
					swatch = palette.getMutedSwatch();
				}

				if (swatch != null) {

					System.out.println(useArtworkColor);
					// With artwork colouring on, the swatch's RGB becomes the background of the
					// footer, background view, header and seek bar, and its title text colour goes
					// to both duration labels. IllegalArgumentException and IllegalStateException
					// from these calls are swallowed.
					if (useArtworkColor) {
						try {
							colorValues[0] = swatch.getRgb();
							colorValues[1] = swatch.getTitleTextColor();
							footerBackground.setBackgroundColor(colorValues[0]);
							backgroundView.setBackgroundColor(colorValues[0]);
							headerBackground.setBackgroundColor(colorValues[0]);
							 progressBar.setBackgroundColor(colorValues[0]);
							currentDurationText
									.setTextColor(colorValues[1]);
							totalDurationText
									.setTextColor(colorValues[1]);


						} catch (IllegalArgumentException iae) {

						} catch (IllegalStateException ise) {

						}
					} else {
						// With artwork colouring off, only the header is reset, to the theme's
						// translucent colour.
						if (!isDarkTheme()) {
							headerBackground.setBackgroundResource(R.color.transparent_semi);
						} else {
							headerBackground.setBackgroundResource(R.color.transparent_black);
						}
					}

					System.out.println("null");
					// backgroundView is set from colorValues[0] on both branches. With colouring
					// off it therefore keeps the colour stored by an earlier load, or 0
					// (transparent) after initColorFilters. Any exception here is ignored.
					try {
						backgroundView.setBackgroundColor(colorValues[0]);

					} catch (Exception ex) {
					}
				}
			}

			@Override
			public void onPrepareLoad(Drawable drawable) {
			}
		};

		// NO_STORE keeps these bitmaps out of Picasso's memory cache. The default artwork shows
		// while the image loads and again on error.
		picasso.load(path)
				.error(R.drawable.default_artwork).tag(PlayQueueActivity.this)
				.memoryPolicy(MemoryPolicy.NO_STORE)
				.placeholder(R.drawable.default_artwork)
				.transform(PaletteTransformation.getInstance())
				.into(artworkTarget);
	}

	/**
	 * Default scheme, used when artwork colours are off or the artwork fails. The header, footer
	 * and seek bar get the theme's translucent colour (black for the dark theme, semi for the
	 * light one), and the duration labels get textColor.
	 */
	protected final void applyColorScheme() {
		headerBackground.setBackgroundColor(getResources().getColor(
				isDarkTheme() ? R.color.transparent_black
						: R.color.transparent_semi));

		footerBackground.setBackgroundColor(getResources().getColor(
				isDarkTheme() ? R.color.transparent_black
						: R.color.transparent_semi));

	 progressBar
		.setBackgroundColor(getResources().getColor(
				isDarkTheme() ? R.color.transparent_black
						: R.color.transparent_semi));

		currentDurationText.setTextColor(textColor);
		totalDurationText.setTextColor(textColor);
	}

	/**
	 * Shows or hides the panel to match the queue. With no current track (index 0 or less) and a
	 * bound service, the hide waits for the next layout pass, and with no service nothing happens.
	 * With a current track, an expanded panel only has its queue button tint refreshed, while a
	 * collapsed or hidden panel is shown.
	 */
	final void togglePanel() {
		if (MusicUtils.getCurrentIndex() <= 0) {
			if (musicService == null) {
				return;
			} else {
				slidingPanel.getViewTreeObserver().addOnGlobalLayoutListener(
						new ViewTreeObserver.OnGlobalLayoutListener() {
							@SuppressLint("NewApi")
							@SuppressWarnings("deprecation")
							@Override
							public final void onGlobalLayout() {
								// Something may have started playing since.
								if (MusicUtils.getCurrentIndex() <= 0)
									hidePanel();
								// The listener removes itself so that it runs once.
								// removeOnGlobalLayoutListener exists from Jelly Bean on, and
								// older releases need the deprecated name.
								ViewTreeObserver observer = slidingPanel
										.getViewTreeObserver();
								if (AppUtils.isJellyBeanOrLater()) {
									observer.removeOnGlobalLayoutListener(this);
								} else {
									observer.removeGlobalOnLayoutListener(this);
								}
							}
						});
			}
		} else {
			// The queue button carries the accent tint only while the queue list is visible.
			if (slidingPanel.isPanelExpanded()) {
				if (playQueueContainer.getVisibility() == View.VISIBLE) {
					setTintedIcon(playlistButton,
							R.drawable.btn_playlist, accentFilter);
				} else {
					playlistButton.setImageResource(R.drawable.btn_playlist);
				}
			} else
				showPanel();
		}

	}

	/**
	 * backgroundView follows the panel's visibility, so it is gone whenever the panel is hidden.
	 */
	private void showPanel() {
		slidingPanel.showPanel();
		backgroundView.setVisibility(View.VISIBLE);
	}

	private void hidePanel() {
		slidingPanel.hidePanel();
		backgroundView.setVisibility(View.GONE);
	}

	/**
	 * Copies title, artist and duration from MusicUtils into both the full player and the mini
	 * player, then reloads the artwork and play buttons. Nothing changes when there is no current
	 * track. setSelected(true) is what lets a marquee TextView scroll its text.
	 */
	final void refreshNowPlaying() {
		if (MusicUtils.getCurrentIndex() <= 0)
			return;
		String title = MusicUtils.getCurrentTitle();
		String durationString = FormatUtils.formatDuration(MusicUtils
				.getDuration());

		// The seek bar max is set to the duration, so that the positions TrackProgressTask sets
		// use the same scale.
		progressBar
				.setMax(MusicUtils.getDuration());
		totalDurationText.setText(durationString);
		songTitle.setText(title);
		String artist = MusicUtils.getCurrentArtist();
		songTitle.setSelected(true);
		artistText.setText(artist);
		artistText.setSelected(true);
		miniSongTitle.setText(title);
		miniSongTitle.setSelected(true);
		miniArtistText.setText(artist);
		miniArtistText.setSelected(true);

		// The lyrics belong to the previous track, so the lyrics pane is hidden on each track
		// change.
		lyricsScroll.setVisibility(View.INVISIBLE);

		// getAlbumArtUri is passed straight through here, unlike refreshArtwork, which checks for
		// null or empty first.
		loadArtwork(MusicUtils.getAlbumArtUri());
			updatePlayButtons();
		// With launch_player_view on, a track change expands the panel only while music is playing
		// and the panel is not already expanded.
		if (Settings2.getBoolean(
				"launch_player_view", false) && slidingPanel != null
				&& !slidingPanel.isPanelExpanded() && MusicUtils.isPlaying()) {
			slidingPanel.expandPanel();
		}
		// queueAdapter stays null until QueueLoadTask delivers its first result.
		if (queueAdapter != null) {
			queueAdapter.refreshCurrent();
		}
	}

	/**
	 * With crop enabled, the artwork gets bottom padding equal to the header height plus
	 * totalPadding. Example: a header of 56, a seek bar of 24 and a footer of 80 give 56 + 104 =
	 * 160 px. Nothing changes until both values are measured, and with crop off the padding is
	 * cleared.
	 */
	public final void updateBottomPadding() {
		if (Settings2.isCropAlbumArt()) {
			if (headerHeight != 0 && totalPadding != 0) {
				songImage.setPadding(0, 0, 0, totalPadding + headerHeight);
			}
		} else {
			songImage.setPadding(0, 0, 0, 0);
		}
	}

	/**
	 * Modes 1 and 2 use accent-tinted light icons and mode 0 uses the plain themed icon. Any other
	 * value leaves the button as it is.
	 */
	private void updateRepeatButton(int mode) {
		switch (mode) {
		case 1:
			setTintedIcon(repeatButton, R.drawable.btn_repeat_light,
					PlayQueueActivity.accentFilter);
			break;
		case 2:
			setTintedIcon(repeatButton, R.drawable.btn_repeat_one_light,
					PlayQueueActivity.accentFilter);
			break;
		case 0:
			setThemedIcon(repeatButton, R.drawable.btn_repeat_dark, R.drawable.btn_repeat_light);
			break;
		}
	}

	/**
	 * Starts a background reload of the queue into the list. Without a service it does nothing. If
	 * the last task is RUNNING the call returns early, while a PENDING or FINISHED task is
	 * replaced.
	 */
	@SuppressLint("NewApi")
	public final void loadQueue() {
		if (musicService == null)
			return;
		else if (queueLoadTask != null) {
			AsyncTask.Status status = queueLoadTask.getStatus();
			if (AsyncTask.Status.RUNNING == status) {
				return;
			}
		}
		queueLoadTask = new QueueLoadTask(this);
		// From Honeycomb on, execute runs tasks one at a time, so the thread pool is chosen to let
		// this task run beside the progress poller, which never finishes.
		if (AppUtils.isHoneycombOrLater()) {
			queueLoadTask
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			queueLoadTask.execute();
		}
	}

	/**
	 * Mode 0 shows the plain themed icon and mode 1 an accent-tinted one. Other values change
	 * nothing.
	 */
	public final void updateShuffleButton(int mode) {
		switch (mode) {
		case 0:
			setThemedIcon(shuffleButton, R.drawable.btn_shuffle_dark,
					R.drawable.btn_shuffle_light);
			break;
		case 1:
			setTintedIcon(shuffleButton, R.drawable.btn_shuffle_light,
					PlayQueueActivity.accentFilter);
			break;
		}
	}

	/**
	 * Requires setupActionBar to have created both drawables. The alpha is kept in actionBarAlpha.
	 */
	public static void setActionBarAlpha(int alpha) {
		actionBarBackground.setAlpha(alpha);
		statusBarBackground.setAlpha(alpha);
		PlayQueueActivity.actionBarAlpha = alpha;
	}

	/**
	 * Sets up up-navigation and gives the action bar and the tinted status bar new accent-filtered
	 * backgrounds that start invisible. Each call replaces the static drawables that other
	 * instances share.
	 */
	public final void setupActionBar(ActionBar actionBar) {
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);

		if (tintManager == null) {
			tintManager = new SystemBarTintManager(this);
		}
		actionBarBackground = getResources().getDrawable(R.drawable.ab_background);
		statusBarBackground = getResources().getDrawable(R.drawable.ab_background);
		actionBarBackground.setColorFilter(accentFilter);
		statusBarBackground.setColorFilter(accentFilter);

		// On API 17 and later no callback is needed. Older releases redraw through
		// actionBarCallback.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			actionBarBackground.setCallback(actionBarCallback);
			statusBarBackground.setCallback(actionBarCallback);
		}
		// Both backgrounds start fully transparent. setActionBarAlpha fades them in later.
		actionBarBackground.setAlpha(0);
		statusBarBackground.setAlpha(0);

		actionBar.setBackgroundDrawable(actionBarBackground);
		if (Settings2.isTintedStatusBar()) {
			tintManager.setStatusBarTintEnabled(true);
		} else {
			tintManager.setStatusBarTintEnabled(false);
		}
		tintManager.setStatusBarTintDrawable(statusBarBackground);
	}

	/**
	 * Order matters: musicService must be set before the refresh calls, because togglePanel,
	 * loadQueue and handleIntent each do nothing while it is null.
	 */
	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		Log.d(TAG, "MusicUtilsServiceConnection: Service connected");
		// asInterface turns the binder into an IMusicService. Throughout the class, a non-null
		// musicService is what marks the service as bound.
		musicService = IMusicService.MusicServiceStub.asInterface(service);
		togglePanel();
		refreshNowPlaying();
		updateShuffleButton(MusicUtils.getShuffleMode());
		updateRepeatButton(MusicUtils.getRepeatMode());
		loadQueue();
		handleIntent();
	}

	/**
	 * Only the reference is cleared, so clicks and player menu actions return early until the
	 * service reconnects.
	 */
	@Override
	public void onServiceDisconnected(ComponentName className) {
		Log.d(TAG, "MusicUtilsServiceConnection: Service disconnected");
		musicService = null;
	}

	/**
	 * Finds every player view and wires its listeners. initColorFilters comes first because
	 * applyColors, called further down, needs accentFilter and textColor.
	 */
	public final void bindViews() {
		initColorFilters();

			layoutInflater = (LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		songTitle = (TextView) findViewById(R.id.songTitle);

		currentDurationText = (TextView) findViewById(R.id.songCurrentDuration);
		totalDurationText = (TextView) findViewById(R.id.songTotalDuration);
	 miniSongTitle = (TextView) findViewById(R.id.mini_songTitle);
		lyricsText = (TextView) findViewById(R.id.lyrics);

		lyricsScroll = (ScrollView) findViewById(R.id.lyrics_scroll);

		queueList = (DragSortListView) findViewById(R.id.play_queue);

		// Sets the divider alpha the same way updateDividerVisibility does, but ignores the
		// card-list setting.
		if (Settings2.isShowDivider()) {
			queueList.getDivider().setAlpha(255);
		} else {
			queueList.getDivider().setAlpha(0);
		}
		// The controller serves as both float-view manager and touch listener. Its modes come from
		// the public fields declared after this method and are read at this point, so later
		// changes to them need another bindViews call.
		dragController = new com.mobeta.android.dslv.DragSortController(queueList);
		dragController.setRemoveEnabled(removeEnabled);
		dragController.setSortEnabled(sortEnabled);
		dragController.setDragInitMode(dragInitMode);
		dragController.setRemoveMode(removeMode);
		queueList.setFloatViewManager(dragController);
		queueList.setOnTouchListener(dragController);
		queueList.setDragEnabled(dragEnabled);
		queueList.setDropListener(dragMoveListener);
        queueList.setRemoveListener(dragRemoveListener);

        playQueueContainer = findViewById(R.id.playqueue_not_empty);

		previousButton = (ImageButton) findViewById(R.id.btnPrevious);
		nextButton = (ImageButton) findViewById(R.id.btnNext);
		repeatButton = (ImageButton) findViewById(R.id.btnRepeat);
		shuffleButton = (ImageButton) findViewById(R.id.btnShuffle);
		playButton = (ImageButton) findViewById(R.id.btnPlay);
		playlistButton = (ImageButton) findViewById(R.id.btnPlaylist);
	 miniPlayButton = (ImageButton) findViewById(R.id.mini_btnPlay);

		songImage = (ImageView) findViewById(R.id.songimage);

		progressBar = (MySeekBar) findViewById(R.id.songProgressBar);
		progressBar.setOnSeekBarChangeListener(new TimelineSeekListener());

		// Pre-draw listeners read the sizes once layout has measured the views. Each adds its
		// height to totalPadding, and the padding update runs only when the sum exceeds the height
		// just added, that is, once another height has already been counted. Example: a seek bar
		// of 24 then a footer of 80 give 24 (no update) and then 104 > 80 (update).
		ViewTreeObserver progressViewObserver = progressBar.getViewTreeObserver();
		if (progressViewObserver.isAlive()) {
			progressViewObserver
					.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
						@Override
						public final boolean onPreDraw() {
							footerBackground.getViewTreeObserver()
									.removeOnPreDrawListener(this);
							totalPadding += progressBar.getMeasuredHeight();
							if (totalPadding > progressBar.getMeasuredHeight()) {
								updateBottomPadding();
							}
							return true;
						}
					});
		}

		headerBackground = findViewById(R.id.player_header_bg);
		backgroundView = findViewById(R.id.bg);
		ViewTreeObserver obs = headerBackground.getViewTreeObserver();
		if (obs.isAlive()) {
			obs.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				@Override
				public final boolean onPreDraw() {
					headerBackground.getViewTreeObserver()
							.removeOnPreDrawListener(this);
					// The measured header height, the other input of updateBottomPadding.
					headerHeight = headerBackground.getMeasuredHeight();
					return true;
				}
			});
		}
		// Initial translucent background for the theme. loadArtwork may recolour it later.
		if (isDarkTheme()) {
			backgroundView.setBackgroundResource(R.color.transparent_black);
		} else {
			backgroundView.setBackgroundResource(R.color.transparent_semi);
		}

		footerBackground = findViewById(R.id.player_footer_bg);
		ViewTreeObserver vto = footerBackground.getViewTreeObserver();
		if (vto.isAlive()) {
			vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				@Override
				public final boolean onPreDraw() {
					footerBackground.getViewTreeObserver()
							.removeOnPreDrawListener(this);
					totalPadding += footerBackground.getMeasuredHeight();
					if (totalPadding > footerBackground.getMeasuredHeight()) {
						updateBottomPadding();
					}
					return true;
				}
			});
		}

		queueList.setOnItemClickListener(itemClickListener);
		playOptionButton = (ImageButton) findViewById(R.id.playoption);
	 miniNextButton = (ImageButton) findViewById(R.id.mini_next);

		backArrow = (ImageView) findViewById(R.id.back_arrow);
		artistText = (TextView) findViewById(R.id.curr_artist);
		miniIcon = (ImageView) findViewById(R.id.mini_curr_icon);
		ratingBar = (RatingBar) findViewById(R.id.songrating);
	 miniArtistText = (TextView) findViewById(R.id.mini_curr_artist);

		// Called only after every text view and button that it colours has been found.
		applyColors();
	 miniPlayButton.setOnClickListener(this);
		miniNextButton.setOnClickListener(this);
		playOptionButton.setOnClickListener(this);
		backArrow.setOnClickListener(this);

		// Flings on the artwork go through this detector, and SwipeGestureListener holds the
		// distance and speed thresholds.
		final GestureDetector gesture = new GestureDetector(this,
				new SwipeGestureListener());
		queueList
				.setOnScrollListener(new PicassoScrollListener(this));

		previousButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		playButton.setOnClickListener(this);
		playlistButton.setOnClickListener(this);
		songImage.setOnClickListener(this);
		repeatButton.setOnClickListener(this);
		shuffleButton.setOnClickListener(this);
		ratingBar.setOnRatingBarChangeListener(this);
		songImage.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public final boolean onTouch(View view, MotionEvent event) {
				// A fling is used up here; a tap goes on to the image's click listener.
				return gesture.onTouchEvent(event);
			}

		});

		// Reads the actions for the four swipe directions from settings. It must be called again
		// after those settings change.
		loadSwipeActions();
		// While this activity is in front, the hardware volume keys adjust the music stream.
		setVolumeControlStream(android.media.AudioManager.STREAM_MUSIC);
	}

	/**
	 * bindViews reads these when it configures the drag controller.
	 */
	public boolean sortEnabled = true, removeEnabled = true,
			dragEnabled = true;

	public int dragInitMode = com.mobeta.android.dslv.DragSortController.ON_DRAG,
			removeMode = com.mobeta.android.dslv.DragSortController.FLING_REMOVE;

	/**
	 * Each slot receives an action code from Settings2, which
	 * SwipeGestureListener.performSwipeAction maps to a player action.
	 */
	protected final void loadSwipeActions() {
		swipeActions[0] = Settings2.getSlideDirection(0);

		swipeActions[1] = Settings2.getSlideDirection(1);

		swipeActions[2] = Settings2.getSlideDirection(2);

		swipeActions[3] = Settings2.getSlideDirection(3);
	}

	/**
	 * Indexed by fling direction and filled by loadSwipeActions.
	 */
	int[] swipeActions = new int[4];

	/**
	 * Applies the theme text colour and the accent filter to the labels, play button and seek bar,
	 * refreshes the shuffle and repeat icons, then sets the seek thumb and the keep-screen-on
	 * flag. initColorFilters must have run and the views must be bound.
	 */
	public final void applyColors() {
		currentDurationText.setTextColor(PlayQueueActivity.textColor);
		totalDurationText.setTextColor(PlayQueueActivity.textColor);
		songTitle.setTextColor(PlayQueueActivity.textColor);
		artistText.setTextColor(PlayQueueActivity.textColor);
		miniSongTitle.setTextColor(PlayQueueActivity.textColor);
		miniArtistText.setTextColor(PlayQueueActivity.textColor);

		playButton.getBackground().setColorFilter(PlayQueueActivity.accentFilter);
		progressBar.getProgressDrawable().setColorFilter(
				PlayQueueActivity.accentFilter);


		updateShuffleButton(MusicUtils.getShuffleMode());
		updateRepeatButton(MusicUtils.getRepeatMode());
		updateSeekThumb();
		updateKeepScreenOn();
	}

	public final void updateKeepScreenOn() {
		if (Settings2.isKeepScreenOn()) {
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	/**
	 * Returns early until bindViews has set progressBar. A hidden thumb is made fully transparent,
	 * and a shown one gets the accent filter at full alpha.
	 */
	public final void updateSeekThumb() {
		if (progressBar == null)
			return;
		if (!Settings2.isShowSeekbarThumb()) {
			progressBar.getThumb().setAlpha(0);

		} else {
			progressBar.getThumb().setColorFilter(accentFilter);
			progressBar.getThumb().setAlpha(255);
		}
	}

	/**
	 * This method ties all the side navigation-bar menu clicks
	 * 
	 * @param position
	 *            Position Index on the drawer
	 */
	@Override
	public final void onNavigationDrawerItemSelected(int position) {

		// Position 1 brings up the player panel, showing it first if it is hidden. Positions 2 and
		// 3 open settings and the equalizer, 4 and 5 open store listings for the stored package
		// name and for this app's package, 6 opens a store search, and 7 opens a mail chooser with
		// a feedback subject. Any other position does nothing.
		Intent intent;
		switch (position) {
		case 1:
			if (MusicUtils.getCurrentIndex() <= 0) {
				Toast.makeText(this,
						"Nothing is Playing or queued, play songs to see this",
						Toast.LENGTH_LONG).show();
				return;
			} else {
				if (slidingPanel != null && !slidingPanel.isPanelExpanded()) {
					if (slidingPanel.isPanelHidden())
						showPanel();
					slidingPanel.expandPanel();
				}
			}
			break;
		case 2:
			startActivity(new Intent(this, SettingsActivity.class));
			break;
		case 3:
			startActivity(new Intent(this, EqualizerActivity.class));
			break;
		case 4:
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + proPackageName));
				startActivity(intent);
			break;
		case 5:
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
			startActivity(intent);
			break;
		case 6:
			intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://search?q=pub:ExampleDev"));
			startActivity(intent);
			break;
		case 7:
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			String[] recipients = new String[] { "feedback@mail.example" };
			sendIntent.putExtra(Intent.EXTRA_EMAIL, recipients);
			sendIntent.putExtra(Intent.EXTRA_SUBJECT,
					"Feedback for Music Player");
			sendIntent.setType("text/html");
			// FLAG_ACTIVITY_NEW_TASK goes on the send intent, while the chooser that wraps it is
			// started from this activity.
			sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(Intent.createChooser(sendIntent, "Send mail"));
			break;
		}

	}

	/**
	 * Only mode 1 counts as dark. Every other value gets the light icons and colours.
	 */
	public static boolean isDarkTheme() {
		return themeMode == 1;
	}

	/**
	 * Stores the colour in the static textColor as well as returning it.
	 */
	public final int loadTextColor() {
		return textColor = Settings2.getThemeColor(this);
	}

	/**
	 * Only takes effect if called before the content view is created. A mode other than 0 or 1
	 * sets no theme but is still returned.
	 */
	protected static int applyThemeTo(final Activity activity) {
		switch (themeMode) {
		case 0:
			activity.setTheme(R.style.AppTheme_Light);
			break;
		case 1:
			activity.setTheme(R.style.AppTheme_Dark);
			break;
		}

		return themeMode;
	}

	/**
	 * Wires the panel so that sliding moves the content view's siblings by the parallax offset,
	 * expanding hides the status-bar tint and refreshes the queue button tint, and collapsing
	 * restores the full tint. It must run before any code that touches slidingPanel.
	 */
	public final void setupSlidingPanel() {
		slidingPanel = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
		slidingPanel.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
			@Override
			public final void onPanelSlide(View panel, float slideOffset) {
				Log.i(TAG, "onPanelSlide, offset " + slideOffset);
				// The layout's parallax offset, not slideOffset, drives setPanelOffset.
				setPanelOffset(slidingPanel.getCurrentParalaxOffset());
			}

			@Override
			public final void onPanelExpanded(View panel) {
				Log.i(TAG, "onPanelExpanded");
				if (tintManager == null) {
					tintManager = new SystemBarTintManager(PlayQueueActivity.this);
				}
				tintManager.setStatusBarAlpha(0);
				if (playQueueContainer.getVisibility() == View.VISIBLE) {
					setTintedIcon(playlistButton,
							R.drawable.btn_playlist, accentFilter);
				} else {
					playlistButton.setImageResource(R.drawable.btn_playlist);
				}
			}

			@Override
			public final void onPanelCollapsed(View panel) {
				Log.i(TAG, "onPanelCollapsed");
				// Relies on tintManager having been created by setupActionBar,
				// applyActionBarColors or an earlier onPanelExpanded.
				tintManager.setStatusBarAlpha(255);
			}

			@Override
			public final void onPanelAnchored(View panel) {
				Log.i(TAG, "onPanelAnchored");
			}

			@Override
			public void onPanelHidden(View panel) {
				Log.i(TAG, "onPanelHidden");
			}
		});
	}

	/**
	 * Slides the artwork out to the left over 300 ms. When that animation starts, the next track
	 * is requested and a slide-in from the right is started on the same view.
	 */
	public final void slideArtworkOut() {
		TranslateAnimation a = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
				TranslateAnimation.RELATIVE_TO_PARENT, -1.0f,
				TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
				TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);

		a.setDuration(300);
		a.setInterpolator(new AccelerateInterpolator());
		a.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public final void onAnimationStart(Animation animation) {
				MusicUtils.playNext();
				TranslateAnimation b = new TranslateAnimation(
						TranslateAnimation.RELATIVE_TO_PARENT, 1.0f,
						TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
						TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
						TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
				b.setDuration(300);
				b.setInterpolator(new AccelerateInterpolator());
				songImage.startAnimation(b);
			}

			@Override
			public final void onAnimationRepeat(Animation animation) {
			}

			@Override
			public final void onAnimationEnd(Animation animation) {
			}
		});

		songImage.startAnimation(a);
	}

	/**
	 * Starts a slide to the right, asks for the previous track, and then at once starts a slide-in
	 * from the left on the same view.
	 */
	public final void slideArtworkIn() {

		TranslateAnimation a = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
				TranslateAnimation.RELATIVE_TO_PARENT, 1.0f,
				TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
				TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
		a.setDuration(300);
		a.setInterpolator(new AccelerateInterpolator());
		songImage.startAnimation(a);
		MusicUtils.playPrevious();
		TranslateAnimation b = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_PARENT, -1.0f,
				TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
				TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
				TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
		b.setDuration(300);
		b.setInterpolator(new AccelerateInterpolator());
		songImage.startAnimation(b);
	}

	/**
	 * Sets up Picasso and the default artwork, then registers the receivers, binds the service and
	 * waits for the binding.
	 */
	@Override
	@SuppressWarnings("deprecation")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ArtworkLoader.setDefaultArtwork(this);
		PicassoProvider.initPicasso(this);
		picasso = PicassoProvider.getPicasso();
		// Sets ViewConfiguration's private sHasPermanentMenuKey to false by reflection, so the
		// action bar shows its overflow button even on devices with a hardware menu key. Any
		// failure, including a missing field, is ignored.
		if (sdkVersion >= Build.VERSION_CODES.HONEYCOMB) {
			try {
				ViewConfiguration config = ViewConfiguration.get(this);
				Field menuKeyField = ViewConfiguration.class
						.getDeclaredField("sHasPermanentMenuKey");
				if (menuKeyField != null) {
					menuKeyField.setAccessible(true);
					menuKeyField.setBoolean(config, false);
				}
			} catch (Exception ex) {
			}
		}
		// Metadata and play-state broadcasts go to MusicStateReceiver, and queue and mode
		// broadcasts, registered below, go to MusicModeReceiver.
		IntentFilter filter = new IntentFilter();

		filter.addAction("MusicService.META_CHANGED");

		filter.addAction("MusicService.PLAYSTATE_CHANGED");
		registerReceiver(receiver, filter);

		serviceBinding = MusicUtils.bindMusicService(this, this);

		musicModeReceiver = new MusicModeReceiver();
		final IntentFilter musicModeFilter = new IntentFilter();
		musicModeFilter.addAction("MusicService.QUEUE_CHANGED");
		musicModeFilter.addAction("MusicService.MODE_CHANGED");
		registerReceiver(musicModeReceiver, musicModeFilter);
		
		// Starts progress polling now if the service is already bound, or else waits for the
		// binding.
		updateCurrentTrackWhenBound();
	}

	/**
	 * On KitKat and later, sets the status-bar tint to the theme's material background colour, or
	 * to textColor when the action bar is solid. The action bar itself gets a black or white
	 * background, or a solid textColor one.
	 */
	public final void applyActionBarColors(ActionBar actionBar) {
		if (AppUtils.isKitKatOrLater()) {
			if (tintManager == null) {
				tintManager = new SystemBarTintManager(this);
			}
			if (Settings2.isTintedStatusBar()) {
				tintManager.setStatusBarTintEnabled(true);
		
			} else {
				tintManager.setStatusBarTintEnabled(false);
			}
			if (!Settings2.isSolidActionBar()) {
				if (isDarkTheme()) {
					tintManager
							.setStatusBarTintResource(R.color.background_material_dark);
				} else {
					tintManager
							.setStatusBarTintResource(R.color.background_material_light);
				}
			} else {
				tintManager.setStatusBarTintColor(textColor);
			}
		}
		if (!Settings2.isSolidActionBar()) {
			if (isDarkTheme()) {
				actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.black_background));
			} else {
				actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.white_background));
			}

		} else {
			actionBar.setBackgroundDrawable(new ColorDrawable(textColor));
		}
	}

	public final void initColorFilters() {
		// The accent filter multiplies by the theme colour, loaded here. bindViews calls this
		// before any view is coloured.
		colorValues[0] = colorValues[1] = 0;
		accentFilter = new PorterDuffColorFilter(loadTextColor(),
				PorterDuff.Mode.MULTIPLY);
		greyFilter = new PorterDuffColorFilter(Color.GRAY,
				PorterDuff.Mode.MULTIPLY);

	}

	/**
	 * Maps flings on the artwork to the actions the user chose for each direction.
	 */
	private final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		@SuppressLint("NewApi")
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		public final boolean onFling(MotionEvent start,
				MotionEvent end, float velocityX, float velocityY) {
			// A fling must travel more than 120 px and move faster than 200 px/s on that axis.
			// Horizontal checks come first. A leftward fling maps to slot 1, rightward to slot 0,
			// upward to slot 3 and downward to slot 2.
			if (start.getX() - end.getX() > 120
					&& Math.abs(velocityX) > 200) {
				// Example: start x 400, end x 250 and velocityX -900 give 400 - 250 = 150 > 120
				// and |-900| > 200, so slot 1 runs.
				performSwipeAction(1);
			} else if (end.getX() - start.getX() > 120
					&& Math.abs(velocityX) > 200) {
				performSwipeAction(0);
			} else if (start.getY() - end.getY() > 120
					&& Math.abs(velocityY) > 200) {
				performSwipeAction(3);
			} else if (end.getY() - start.getY() > 120
					&& Math.abs(velocityY) > 200) {
				// A fling that is fast enough but travels 120 px or less matches no branch. It
				// runs no action yet is still reported as handled.
				performSwipeAction(2);
			}
			// A fling is reported as handled, so that its end is not taken for a tap.
			return Math.abs(velocityX) > 200 || Math.abs(velocityY) > 200;
		}

		/**
		 * Runs the action stored in the slot: 0 previous track with a slide, 1 next track with a
		 * slide, 2 collapse the panel, 3 toggle the queue, 4 play or pause, 5 equalizer, 6 sleep
		 * timer, 7 settings, 8 lyrics, 9 share. Any other code does nothing.
		 */
		private void performSwipeAction(int direction) {
			switch (swipeActions[direction]) {

			case 0:
				slideArtworkIn();
				break;
			case 1:
				slideArtworkOut();
				break;
			case 2:
				collapsePanel();
				break;
			case 3:
				togglePlaylistView();
				break;
			case 4:
				togglePlayback();
				break;
			case 5:
				startActivity(new Intent(PlayQueueActivity.this,
						EqualizerActivity.class));
				break;
			case 6:
				showSleepTimer();
				break;
			case 7:
				startActivity(new Intent(PlayQueueActivity.this,
						SettingsActivity.class));
				break;
			case 8:
				loadLyrics();
				break;
			case 9:
				shareNowPlayingFromPopup(PlayQueueActivity.this);
				break;

			}
		}
	}

	/**
	 * Collapses only from the expanded state. A hidden or anchored panel is left as it is.
	 */
	public final void collapsePanel() {
		if (slidingPanel == null)
			return;
		if (slidingPanel.isPanelExpanded()) {
			slidingPanel.collapsePanel();
		} 
	}

	/**
	 * When asked, checks every second until music plays and the panel is not expanded, then shows
	 * the panel and expands it once. false does nothing and does not cancel a check that is
	 * already pending.
	 */
	public final void scheduleAutoExpand(boolean shouldExpand) {
		if (shouldExpand) {
			handler = new Handler();
			pendingRunnable = new Runnable() {
				@Override
				public final void run() {
					handler.removeCallbacks(pendingRunnable);
					if (slidingPanel != null
							&& !slidingPanel.isPanelExpanded()
							&& MusicUtils.isPlaying()) {
						if (slidingPanel.isPanelHidden())
							showPanel();
						slidingPanel.expandPanel();
					} else {
						// Tries again a second later while the panel is expanded or nothing is
						// playing, so the check can repeat indefinitely.
						handler.postDelayed(pendingRunnable, 1000);
					}
				}
			};
			handler.postDelayed(pendingRunnable, 1000);
		} 
	}

	/**
	 * Removes the entry at a queue position from the service and from the adapter, refreshes the
	 * buttons, starts position polling if it is not running, and resumes playback.
	 */
	public final void removeQueueEntry(int position) {
		MusicUtils.removeQueueItem(position);
		if (queueAdapter != null) {
			queueAdapter.removeAt(position);
		}
		updateCurrentTrack();
		// Playback resumes whenever it is not playing after a removal, including after the user
		// paused it.
		if (!MusicUtils.isPlaying()) {
			MusicUtils.play();
		} 
	}

	public void goToArtist(Song track) {
		long id = track.getArtistId();
		browseArtistAlbums(id, track.getArtist());
	}

	/**
	 * Static helper that opens the albums of the artist now playing, taking the id and name from
	 * MusicUtils.
	 */
	static void goToArtistFromPopup(PlayQueueActivity a) {
		long artistId = MusicUtils.getArtistId();
		a.browseArtistAlbums(artistId, MusicUtils.getCurrentArtist());
	}

	private void browseArtistAlbums(long id, String artist) {
		Intent intent = new Intent(this, BrowseAlbumActivity.class);
		intent.putExtra("artist_id", id);
		intent.putExtra("artist", artist);
		startActivity(intent);
	}

	public final void goToAlbum(Song track) {
		long id = track.getAlbumId();
		String album = track.getAlbum();
		String artist = track.getArtist();
		browseAlbumTracks(id, album, artist);
	}

	private void browseAlbumTracks(long id, String album, String artist) {
		Intent intent = new Intent(this, BrowseTrackActivity.class);
		intent.putExtra("album_id", id);
		intent.putExtra("album", album);
		intent.putExtra("artist", artist);
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Static variant that only updates the service. Unlike removeQueueEntry, it leaves the adapter
	 * and playback as they are.
	 */
	protected static void removeQueueItem(int position) {
		MusicUtils.removeQueueItem(position);
	}

	// The action bar background needs this callback to redraw before API 17
	private Drawable.Callback actionBarCallback = new Drawable.Callback() {
		@Override
		public final void invalidateDrawable(Drawable who) {
			// Setting the same drawable again makes the action bar redraw after the drawable's
			// alpha changes.
			getSupportActionBar().setBackgroundDrawable(who);
		}

		@Override
		public final void scheduleDrawable(Drawable who, Runnable what, long when) {
		}

		@Override
		public final void unscheduleDrawable(Drawable who, Runnable what) {
		}
	};

    private DragSortListView.DropListener dragMoveListener = new DragSortListView.DropListener() {
        @Override
        public final void drop(final int from, final int to) {
            // The service moves the entry, and its QUEUE_CHANGED reloads the list. Dropping an
            // item onto itself changes nothing.
            if (from != to) {
                MusicUtils.moveQueueItem(from, to);
            }
        }
    };

    /**
     * Removes track from list
     */
    private DragSortListView.RemoveListener dragRemoveListener = new DragSortListView.RemoveListener() {
        @Override
        public final void remove(final int which) {
            // The adapter carries out the removal for the swiped row index.
            queueAdapter.removeFromPlayback(which);
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public final void onItemClick(final AdapterView lv, final View v, final int position, final long id) {
            // A tap moves playback to the tapped row. List positions are taken as queue indices,
            // so the list must not have header rows.
            MusicUtils.setQueueIndex(position);
        }
    };

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onConfigurationChanged(Configuration configuration) {
		super.onConfigurationChanged(configuration);
		// Runs instead of recreation for the configuration changes this activity declares it
		// handles. It only makes sure that progress polling is running.
		updateCurrentTrackWhenBound();
	}

	@Override
	public void onNewIntent(Intent intent) {
		// The new intent replaces the stored one so that handleIntent reads it. If the service is
		// not bound yet, onServiceConnected picks the intent up later.
		setIntent(intent);
		handleIntent();
	}

	@Override
	protected void onDestroy() {
		// Teardown stops the binding poll, unregisters both receivers, ends the progress loop
		// through its volatile flag and then unbinds.
		timer.cancel();
		unregisterReceiver(receiver);
		unregisterReceiver(musicModeReceiver);
		musicModeReceiver = null;
		if (trackProgressTask != null) {
			trackProgressTask.stopped = true;
			trackProgressTask = null;
		}
		if (serviceBinding != null) {
			MusicUtils.unbindMusicService(serviceBinding);
			serviceBinding = null;
		}
		super.onDestroy();
	}

	/**
	 * Plays what the launching intent asks for: a data URI first, otherwise a playlist, album or
	 * artist chosen by MIME type, and only with a bound service. Collection requests go out as
	 * broadcasts carrying the id and, for albums and artists, a start position that defaults to 0.
	 * A negative or unparsable id does nothing.
	 */
	private void handleIntent() {
		Intent intent = getIntent();
		if (intent == null) {
			return;
		} else if (musicService == null) {
			return;
		}
		boolean success = false;
		Uri uri = intent.getData();
		String mimeType = intent.getType();

		// A non-empty data URI takes precedence over any MIME type.
		if (uri != null && uri.toString().length() > 0) {
			MusicUtils.playUri(uri);
			success = true;
		} else if (MediaStore.Audio.Playlists.CONTENT_TYPE.equals(mimeType)) {
			long id = readIdExtra(intent, "playlistId", "playlist");
			if (id >= 0) {
				sendBroadcast(new Intent("MusicService.PLAY_PLAYLIST").putExtra(
						"id", id));
				success = true;
			}
		} else if (MediaStore.Audio.Albums.CONTENT_TYPE.equals(mimeType)) {
			long id = readIdExtra(intent, "albumId", "album");
			if (id >= 0) {
				int position = intent.getIntExtra("position", 0);
				sendBroadcast(new Intent("MusicService.PLAY_ALBUM").putExtra("id",
						id).putExtra("pos", position));
				success = true;
			}
		} else if (MediaStore.Audio.Artists.CONTENT_TYPE.equals(mimeType)) {
			long id = readIdExtra(intent, "artistId", "artist");
			if (id >= 0) {
				int position = intent.getIntExtra("position", 0);
				sendBroadcast(new Intent("MusicService.PLAY_ARTIST").putExtra(
						"id", id).putExtra("pos", position));
				success = true;
			}
		}

		if (success) {
			// On success the handled intent is replaced by an empty one, so a reconnect does not
			// play it again. An intent that failed stays and is tried again on the next
			// connection.
			setIntent(new Intent());
			return;
		}
	}

	/**
	 * Prefers the long extra and falls back to parsing the string extra. Example: with no long
	 * extra and the string 42, the result is 42, while a non-numeric string leaves -1.
	 */
	private static long readIdExtra(Intent intent, String longKey, String stringKey) {
		long id = intent.getLongExtra(longKey, -1);
		if (id < 0) {
			String idString = intent.getStringExtra(stringKey);
			if (idString != null) {
				try {
					id = Long.parseLong(idString);
				} catch (NumberFormatException e) {
				}

			}
		}
		return id;
	}

	/**
	 * With no service yet, a timer checks every millisecond after a 5 ms delay. When the binding
	 * appears, it cancels itself and calls this method again on the UI thread, which then takes
	 * the bound branch. With a service, polling starts at once.
	 */
	private void updateCurrentTrackWhenBound() {
		if (musicService == null) {
			timer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public final void run() {
					if (musicService != null) {
						timer.cancel();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								updateCurrentTrackWhenBound();
							}
						});
					}
				}
			}, 5, 1);
		} else {
			updateCurrentTrack();
		}

	}

	/**
	 * One poller per activity. onDestroy stops it and clears the field.
	 */
	protected TrackProgressTask trackProgressTask;

	/**
	 * Refreshes the play buttons and starts the position poller the first time. Later calls only
	 * log an error.
	 */
	@SuppressLint("NewApi")
	public final void updateCurrentTrack() {
		if (musicService == null)
			return;
		updatePlayButtons();
		if (trackProgressTask == null) {
			trackProgressTask = new TrackProgressTask();
			// The poller never finishes, so serial execution would block every later AsyncTask,
			// and from Honeycomb on the thread pool avoids that.
			if (AppUtils.isHoneycombOrLater()) {
				trackProgressTask
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				trackProgressTask.execute();
			}
		} else {
			Log.e(TAG, "updateCurrentTrackTask is not null");
		}
	}

	/**
	 * The full per-track menu. Item ids reuse the string resource ids of their titles, which is
	 * how the click listener tells the items apart, and every click is reported as unhandled.
	 */
	public void showPopup(View v, final Song track, final int position) {
		selectedTrack = track;
		PopupMenu popup = new PopupMenu(this, v);
		Menu currentMenu = popup.getMenu();
		currentMenu.add(0, R.string.play, 1, R.string.play);
		currentMenu.add(0, R.string.play_next, 1, R.string.play_next);
		currentMenu.add(0, R.string.queue, 1, R.string.queue);
		currentMenu.add(0, R.string.add_playlist, 1, R.string.add_playlist);
		currentMenu.add(0, R.string.share, 1, R.string.share);
		currentMenu.add(0, R.string.delete, 1, R.string.delete);
		currentMenu.add(0, R.string.details, 1, R.string.details);
		currentMenu.add(0, R.string.go_album, 1, R.string.go_album);
		currentMenu.add(0, R.string.go_artist, 1, R.string.go_artist);
		currentMenu.add(0, R.string.ringtone, 1, R.string.ringtone);
		currentMenu.add(0, R.string.search, 1, R.string.search);
		popup.show();
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {

				switch (item.getItemId()) {
				case R.string.play:
					playTrack(selectedTrack);
					break;
				case R.string.queue:
					// Queue sends 0 and play next sends 1 as the position flag.
					queueTrack(selectedTrack, 0);
					break;
				case R.string.play_next:
					queueTrack(selectedTrack, 1);
					break;
				case R.string.add_playlist:
					PlaylistDialogs.showAddTrackDialog(PlayQueueActivity.this, selectedTrack);
					break;
				case R.string.share:
					shareTrack(selectedTrack);
					break;
				case R.string.details:
					showDetails(selectedTrack);
					break;
				case R.string.go_album:
					goToAlbum(selectedTrack);
					break;
				case R.string.ringtone:
					PlayQueueActivity.setRingtone(PlayQueueActivity.this, selectedTrack);
					break;
				case R.string.go_artist:
					goToArtist(selectedTrack);
					break;
				case R.string.delete:
					deleteTrack(selectedTrack);
					break;
				case R.string.search:
					searchTrack(selectedTrack);
					break;

				}
				return false;
			}

		});

	}

	/**
	 * Pauses first, clears the queue and the notification, refreshes the buttons, hides an
	 * expanded panel and confirms with a toast. A collapsed panel stays visible.
	 */
	protected final void clearQueue() {
		if (MusicUtils.isPlaying())
			MusicUtils.pause();
		MusicUtils.clearQueue();
		updateCurrentTrack();
		MusicUtils.clearNotification();

		if (slidingPanel != null && slidingPanel.isPanelExpanded())
			hidePanel();
		Toast.makeText(this, "Queue cleared successfully", Toast.LENGTH_SHORT)
				.show();
	}

	/**
	 * EditInfoActivity receives the track id under the id key.
	 */
	public final void showDetails(Song track) {
		startActivity(new Intent(this, EditInfoActivity.class).putExtra("id",
				track.getId()));
	}

	/**
	 * Builds a MEDIA_SEARCH chooser. The extras carry title, artist and album with an audio focus,
	 * the query extra is artist and album joined by a space, and the chooser prompt is formatted
	 * from the title. Example: artist A and album B give the query A B.
	 */
	public final void searchTrack(Song track) {
		final Intent intent = new Intent();
		intent.setAction("android.intent.action.MEDIA_SEARCH");

		String query = track.getTitle();
		String artistAndAlbum = track.getArtist() + " " + track.getAlbum();

		intent.putExtra("android.intent.extra.title", track.getTitle());
		intent.putExtra("android.intent.extra.artist", track.getArtist());
		intent.putExtra("android.intent.extra.album", track.getAlbum());
		intent.putExtra("android.intent.extra.focus", "audio/*");
		String prompt = getString(R.string.mediasearch, query);
		intent.putExtra("query", artistAndAlbum);
		startActivity(Intent.createChooser(intent, prompt));
	}

	/**
	 * Marks the track's MediaStore row as both ringtone and alarm, then stores its content URI as
	 * the system ringtone. Only UnsupportedOperationException is caught and shown as an error
	 * toast, and other exceptions propagate.
	 */
	public static void setRingtone(final Context context, final Song song) {
		final long id = song.getId();
		final ContentResolver resolver = context.getContentResolver();
		final Uri uri = ContentUris.withAppendedId(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
		try {

			final ContentValues contentValues = new ContentValues(2);
			contentValues.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, "1");
			contentValues.put(MediaStore.Audio.AudioColumns.IS_ALARM, "1");
			resolver.update(uri, contentValues, null, null);

			Settings.System.putString(resolver,
					Settings.System.RINGTONE,
					uri.toString());

			Toast.makeText(context,
					"Set " + song.getTitle() + " as Ringtone Successfully",
					Toast.LENGTH_SHORT).show();

		} catch (UnsupportedOperationException ignored) {
			Toast.makeText(context, "Error Setting As Ringtone",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Deletion happens only on YES, which passes a one-element list to MusicUtils.deleteSongs. NO
	 * cancels the dialog.
	 */
	public final void deleteTrack(final Song track) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Confirm Delete...");
		String name = track.getTitle();
		builder.setMessage("Are you sure you want to delete " + name
				+ " permanently from the sdcard");
		builder.setIcon(R.drawable.discard);
		builder.setPositiveButton("YES",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						List<Song> list = new ArrayList<Song>();
						list.add(track);

						MusicUtils.deleteSongs(PlayQueueActivity.this,
								list);
					}
				});
		builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.show();
	}

	public final void shareTrack(Song track) {
		String name = track.getTitle();
		String artist = track.getArtist();
		shareTrackInfo(name, artist);
	}

	static void shareNowPlayingFromPopup(PlayQueueActivity ctx) {
		String name = MusicUtils.getCurrentTitle();
		String artist = MusicUtils.getCurrentArtist();
		ctx.shareTrackInfo(name, artist);
	}

	/**
	 * Shares three lines, the name, the artist and a store link carrying this package name, as
	 * plain text through a chooser.
	 */
	public final void shareTrackInfo(String name, String artist) {
		String namefrmt = String.format("Name : %s", name);
		String artfrmt = String.format("Artist: %s", artist);

		String linkfrmt = String
				.format("Listening via: Marine Music Player Link : https://play.google.com/store/apps/details?id=%s",
						getPackageName());

		String textfrmt = namefrmt + "\n" + artfrmt + "\n" + linkfrmt;

		Intent sharingIntent = new Intent(Intent.ACTION_SEND);

		sharingIntent.setType("text/plain");

		sharingIntent.putExtra(Intent.EXTRA_TEXT, textfrmt);

		startActivity(Intent.createChooser(sharingIntent, "Share via"));
	}

	/**
	 * Sends the track id in a PLAY_TRACK broadcast instead of calling the bound service.
	 */
	public final void playTrack(Song song) {
		Intent playIntent = new Intent("MusicService.PLAY_TRACK");
		playIntent.putExtra("id", song.getId());
		sendBroadcast(playIntent);
	}

	public final void queueTrack(Song song, int playNext) {
		Intent addIntent = new Intent("MusicService.QUEUE_TRACK");
		addIntent.putExtra("id", song.getId());
		addIntent.putExtra("pos", playNext);
		sendBroadcast(addIntent);
	}

	/**
	 * Null ids get defaults before queueing: -1 for album, artist, genre and raw artist, and -3
	 * for playlist.
	 */
	protected static void playTracks(int position, Long albumId, Long playlistId, Long artistId,
			Long genreId, Long rawArtistId) {
		if (albumId == null)
			albumId = -1L;
		if (playlistId == null)
			playlistId = -3L;
		if (artistId == null)
			artistId = -1L;
		if (genreId == null)
			genreId = -1L;
		if (rawArtistId == null)
			rawArtistId = -1L;
		MusicUtils.queueSongs(position, albumId, playlistId, artistId, genreId, rawArtistId);
	}

	/**
	 * Uses the same null defaults as playTracks, but hands the ids to insertIntoQueue together
	 * with playNext.
	 */
	protected static void queueTracks(int playNext, Long albumId, Long playlistId, Long artistId,
			Long genreId, Long rawArtistId) {
		if (albumId == null)
			albumId = -1L;
		if (playlistId == null)
			playlistId = -3L;
		if (artistId == null)
			artistId = -1L;
		if (genreId == null)
			genreId = -1L;
		if (rawArtistId == null)
			rawArtistId = -1L;
		MusicUtils.insertIntoQueue(playNext, albumId, playlistId, artistId, genreId, rawArtistId);
	}

	/**
	 * Player overflow menu whose items depend on state: show or hide lyrics according to
	 * lyricsScroll's visibility, and add or remove favourite according to MusicUtils.isFavorite.
	 * While the service is unbound, every action is refused with a toast.
	 */
	public void showPlayviewPopup(View v) {
		PopupMenu popup = new PopupMenu(this, v);
		Menu currentMenu = popup.getMenu();
		currentMenu.add(0, R.string.equalizer, 1, R.string.equalizer);
		if (lyricsScroll.getVisibility() == View.INVISIBLE
				|| lyricsScroll.getVisibility() == View.GONE) {
			currentMenu.add(0, R.string.show_embedded_lyrics, 1,
					R.string.show_embedded_lyrics);
		} else {
			currentMenu.add(0, R.string.hide_embedded_lyrics, 1,
					R.string.hide_embedded_lyrics);
		}
		if (!MusicUtils.isFavorite()) {
			currentMenu.add(0, R.string.menu_add_to_favourite, 1,
					R.string.menu_add_to_favourite);
		} else {
			currentMenu.add(0, R.string.menu_remove_from_favourite, 1,
					R.string.menu_remove_from_favourite);
		}
		currentMenu.add(0, R.string.sleep_timer, 1, R.string.sleep_timer);
		currentMenu.add(0, R.string.share, 1, R.string.share);

		currentMenu.add(0, R.string.add_playlist, 1, R.string.add_playlist);
		currentMenu.add(0, R.string.library, 1, R.string.library);
		currentMenu.add(0, R.string.go_album, 1, R.string.go_album);
		currentMenu.add(0, R.string.go_artist, 1, R.string.go_artist);
		currentMenu.add(0, R.string.clear_all, 1, R.string.clear_all);
		currentMenu.add(0, R.string.save_queue, 1, R.string.save_queue);
		popup.show();
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@SuppressLint("NewApi")
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				if (musicService == null) {
					Toast.makeText(PlayQueueActivity.this,
							"No Songs To Show Options", Toast.LENGTH_LONG)
							.show();
				} else {
					switch (item.getItemId()) {
					case R.string.equalizer:

						startActivity(new Intent(PlayQueueActivity.this,
								EqualizerActivity.class));
						break;
					case R.string.share:
						shareNowPlayingFromPopup(PlayQueueActivity.this);
						break;
					case R.string.go_album:

						browseAlbumTracks(MusicUtils.getAlbumId(),
                                MusicUtils.getCurrentAlbum(), MusicUtils.getCurrentArtist());
						break;
					case R.string.go_artist:

						goToArtistFromPopup(PlayQueueActivity.this);
						break;
					case R.string.show_embedded_lyrics:
						loadLyrics();
						break;
					case R.string.sleep_timer:

						showSleepTimer();
						break;
					case R.string.hide_embedded_lyrics:
						lyricsScroll.setVisibility(View.INVISIBLE);
						// Restores the queue visibility saved when the lyrics were shown.
						playQueueContainer.setVisibility(queueVisibility);
						break;
					case R.string.menu_remove_from_favourite:

						// Both favourite items toggle, so only the menu label decides which of the
						// two is offered.
						MusicUtils.toggleFavorite();
						break;
					case R.string.menu_add_to_favourite:

						MusicUtils.toggleFavorite();
						break;

					case R.string.library:
						if (slidingPanel != null
								&& slidingPanel.isPanelExpanded()) {
							slidingPanel.collapsePanel();
						}
						break;
					case R.string.save_queue:
						// Offers to save the whole current queue to a playlist.
						PlaylistDialogs.showAddTracksDialog(
								PlayQueueActivity.this,
								MusicUtils.getQueue());
						break;
					case R.string.add_playlist:
						PlaylistDialogs.showAddSingleDialog(PlayQueueActivity.this, MusicUtils.getAudioId());
						break;
					case R.string.clear_all:
						clearQueue();
						break;
					}
				}
				return false;
			}
		});
	}

	/**
	 * Reads the current file's embedded lyrics off the UI thread, and LyricsLoadTask then shows
	 * them or a not-found message.
	 */
	protected final void loadLyrics() {
		LyricsLoadTask lyricsLoadTask = new LyricsLoadTask();
		if (AppUtils.isHoneycombOrLater()) {
			lyricsLoadTask
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			lyricsLoadTask.execute();
		}
	}

	public final void showSleepTimer() {
		SleepTimerDialog dialog = new SleepTimerDialog();
		dialog.show(getSupportFragmentManager(), "Diag");
	}

	/**
	 * Ignored entirely while unbound. btnPlaylist doubles as play/pause while the panel is not
	 * expanded, matching the play or pause icon that updatePlayButtons gives it then, and toggles
	 * the queue list once the panel is expanded. Shuffle and repeat icons are not set here but
	 * when MODE_CHANGED arrives.
	 */
	@Override
	public void onClick(View view) {
		if (musicService == null) {
			return;
		}
		switch (view.getId()) {
		case R.id.btnPlaylist:
			if (!slidingPanel.isPanelExpanded()) {
				MusicUtils.togglePlayback();
				updatePlayButtons();
				return;
			}
			togglePlaylistView();
			return;
		case R.id.mini_btnPlay:
		case R.id.btnPlay:
			MusicUtils.togglePlayback();
			updatePlayButtons();
			return;
		case R.id.mini_next:
			MusicUtils.playNext();
			return;
		case R.id.back_arrow:
			if (slidingPanel.isPanelExpanded()) {
				slidingPanel.collapsePanel();
			}
			return;
		case R.id.btnNext:
			MusicUtils.playNext();
			return;
		case R.id.btnPrevious:
			MusicUtils.playPrevious();
			return;
		case R.id.playoption:
			// The options menu opens only from the expanded player.
			if (slidingPanel.isPanelExpanded()) {
				showPlayviewPopup(view);
			}
			return;
		case R.id.btnShuffle:
			MusicUtils.toggleShuffle();
			return;
		case R.id.songimage:
			togglePlaylistView();
			return;
		case R.id.btnRepeat:
			MusicUtils.nextRepeatMode();
			return;
		}
	}

	/**
	 * Swaps between the queue and the lyrics in the same area. Opening the queue reloads it,
	 * requests selection at the queue size, remembers the lyrics visibility and hides the lyrics.
	 * Closing the queue restores that visibility.
	 */
	private void togglePlaylistView() {
		if (playQueueContainer.getVisibility() == View.INVISIBLE
				|| playQueueContainer.getVisibility() == View.GONE) {
			loadQueue();
			if (MusicUtils.getQueueSize() > 0 && queueAdapter != null) {
				queueList.setSelection(MusicUtils.getQueueSize());
			}
			playQueueContainer.setVisibility(View.VISIBLE);
			lyricsPreviousVisibility = lyricsScroll.getVisibility();
			lyricsScroll.setVisibility(View.INVISIBLE);
			setTintedIcon(playlistButton,
					R.drawable.btn_playlist, accentFilter);
		} else {
			playlistButton.setImageResource(R.drawable.btn_playlist);
			playQueueContainer.setVisibility(View.INVISIBLE);
			lyricsScroll.setVisibility(lyricsPreviousVisibility);
		}
	}

	/**
	 * Sets the given drawable on the button with the color filter applied.
	 * 
	 * @param image
	 *            Provide ImageButton id
	 * @param drawable
	 *            Resource image id usually light coloured versions
	 * @param filter
	 *            Filter to be applied, in this case the accent color
	 */
	private void setTintedIcon(ImageButton image, int drawable,
			PorterDuffColorFilter filter) {
		// mutate gives this button its own drawable state, so the colour filter does not spread to
		// other users of the same resource.
		Drawable originalDrawable = getResources().getDrawable(drawable).mutate();

		originalDrawable.setColorFilter(filter);

		image.setImageDrawable(originalDrawable);
	}

	public final void togglePlayback() {
		MusicUtils.togglePlayback();
		updatePlayButtons();
	}

	/**
	 * Resolves actionBarSize from the theme into pixels, or 0 if the theme lacks it.
	 */
	private int getActionBarHeight() {
		TypedValue tv = new TypedValue();
		if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
			return TypedValue.complexToDimensionPixelSize(tv.data, getResources()
					.getDisplayMetrics());
		} else
			return 0;
	}

	/**
	 * Moves every sibling of the content view by the offset, and hides them once the offset
	 * reaches minus the action bar height. Example: with a height of 56, an offset of -20 moves
	 * them 20 px up, and -56 or lower makes them GONE. Below Honeycomb the translation goes
	 * through AnimatorProxy.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@SuppressLint("NewApi")
	public final void setPanelOffset(float offset) {
		int height = getActionBarHeight();

		ViewGroup parent = (ViewGroup) findViewById(android.R.id.content)
				.getParent();
		for (int i = 0, childCount = parent.getChildCount(); i < childCount; i++) {
			View child = parent.getChildAt(i);
			if (child.getId() != android.R.id.content) {
				if (offset <= -height) {
					child.setVisibility(View.GONE);
				} else {
					child.setVisibility(View.VISIBLE);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						child.setTranslationY(offset);
					} else {
						AnimatorProxy.wrap(child).setTranslationY(offset);
					}
				}
			}
		}

	}

	/**
	 * Seeks only on changes made by the user. Each change cancels the pending seek and schedules a
	 * new one 1 ms later on a new timer thread. Polling pauses during a drag so that it does not
	 * move the thumb under the finger.
	 */
	private final class TimelineSeekListener implements SeekBar.OnSeekBarChangeListener {

		private Timer seekTimer;

		@Override
		public final void onProgressChanged(final SeekBar seekbar,
				final int progress, final boolean fromUser) {
			if (fromUser) {

				Log.d(TAG,
						"TimeLineChangeListener progress received from user: "
								+ progress);
				if (seekTimer != null) {
					seekTimer.cancel();
				}
				seekTimer = new Timer();
				seekTimer.schedule(new TimerTask() {
					@Override
					public final void run() {
						MusicUtils.setProgress(progress);
					}
				}, 1);
			}
		}

		@Override
		public final void onStartTrackingTouch(final SeekBar seekBar) {
			Log.d(TAG, "TimeLineChangeListener started tracking touch");
			// trackProgressTask must exist here, which updateCurrentTrack ensures once the service
			// is bound.
			trackProgressTask.paused = true;
		}

		@Override
		public final void onStopTrackingTouch(final SeekBar seekBar) {
			Log.d(TAG, "TimeLineChangeListener stopped tracking touch");
			trackProgressTask.paused = false;
		}
	}

	/**
	 * Updates the play buttons for the current playback state.
	 */
	public final void updatePlayButtons() {
		// The large button always gets the light icon and the mini button the themed one.
		// playlistButton shows play or pause only while the panel is not expanded.
		if (MusicUtils.isPlaying()) {
			setThemedIcon(miniPlayButton, R.drawable.btn_pause_dark,
					R.drawable.btn_pause_light);
			playButton.setImageResource(R.drawable.btn_pause_light);
			if (!slidingPanel.isPanelExpanded()) {
				setThemedIcon(playlistButton,
						R.drawable.btn_pause_dark, R.drawable.btn_pause_light);
			}

		} else {
		
				if (!slidingPanel.isPanelExpanded()) {
					setThemedIcon(playlistButton, R.drawable.btn_play_dark, R.drawable.btn_play_light);
				}
				setThemedIcon(miniPlayButton, R.drawable.btn_play_dark, R.drawable.btn_play_light);
				playButton.setImageResource(R.drawable.btn_play_light);
		}
	}

	/**
	 * The first icon is shown in the light theme and the second in the dark theme. Callers pass
	 * the _dark drawable first, so a light theme gets the dark icon.
	 */
	private static void setThemedIcon(ImageButton image, int lightIcon,
			int darkIcon) {
		if (!isDarkTheme()) {

			image.setImageResource(lightIcon);
		} else {
			image.setImageResource(darkIcon);
		}
	}

	/**
	 * Back collapses an expanded or anchored panel instead of leaving the activity.
	 */
	@Override
	public void onBackPressed() {
		if (slidingPanel != null && (slidingPanel.isPanelExpanded()
				|| slidingPanel.isPanelAnchored())) {
			slidingPanel.collapsePanel();

		} else {

			super.onBackPressed();
		}

	}

	/**
	 * Menu for a queue row. Unlike showPopup, it offers remove, which drops the entry at the
	 * stored position through removeQueueEntry.
	 */
	@Override
	public void onTrackAction(View v, final Song track, final int position) {
		selectedTrack = track;
		selectedPosition = position;
		PopupMenu popup = new PopupMenu(this, v);
		Menu currentMenu = popup.getMenu();
		currentMenu.add(0, R.string.play, 1, R.string.play);
		currentMenu.add(0, R.string.add_playlist, 1, R.string.add_playlist);
		currentMenu.add(0, R.string.share, 1, R.string.share);
		currentMenu.add(0, R.string.delete, 1, R.string.delete);
		currentMenu.add(0, R.string.go_album, 1, R.string.go_album);
		currentMenu.add(0, R.string.go_artist, 1, R.string.go_artist);
		currentMenu.add(0, R.string.remove, 1, R.string.remove);
		popup.show();
		popup
				.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

					@Override
					public boolean onMenuItemClick(MenuItem item) {
						switch (item.getItemId()) {
						case R.string.play:
							playTrack(selectedTrack);
							break;
					
						case R.string.add_playlist:
							PlaylistDialogs.showAddSingleDialog(PlayQueueActivity.this, selectedTrack.getId());
							break;
						case R.string.share:
							shareTrack(selectedTrack);
							break;
						case R.string.go_album:
							goToAlbum(selectedTrack);
							break;
						case R.string.go_artist:
							goToArtist(selectedTrack);
							break;
						case R.string.delete:
							deleteTrack(selectedTrack);
							break;
						case R.string.remove:
							removeQueueEntry(selectedPosition);
							break;
						}
						return false;
					}

				});
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Before Honeycomb, the menu key opens the options menu explicitly.
		if (sdkVersion < Build.VERSION_CODES.HONEYCOMB && event.getAction() == KeyEvent.ACTION_UP
				&& keyCode == KeyEvent.KEYCODE_MENU) {
			openOptionsMenu();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Background poller. pollProgress loops on the worker thread and publishes every 100 ms unless
	 * paused, and onProgressUpdate then updates the seek bar, its max and the elapsed label.
	 * Setting stopped ends the loop. Both flags are volatile because the UI thread writes them
	 * while the worker reads them.
	 */
	final class TrackProgressTask extends AsyncTask<Object, Object, Object> {
		public volatile boolean stopped = false, paused = false;

		@Override
		protected final Object doInBackground(Object... params) {
			return pollProgress();
		}

		@Override
		protected final void onProgressUpdate(Object... obj) {
			if (stopped || paused)
				return;

			// onProgressUpdate already runs on the UI thread, so posting here only moves the
			// update to a later message.
			runOnUiThread(new Runnable() {
				@Override
				public final void run() {
					int duration = MusicUtils.getDuration();
					long position = MusicUtils.getPos();
					progressBar.setProgress((int) position);
					progressBar.setMax(duration);
					currentDurationText.setText(FormatUtils
							.formatDuration((int) position));
				}
			});

		}

		private Void pollProgress() {
			while (!stopped) {
				if (!paused)
					publishProgress();
				try {
					// Sleeps 100 ms between publishes, and an interrupt only cuts that wait short.
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
			}
			Log.d(TAG, "AsyncTask stopped");
			return null;
		}
	}

	/**
	 * Reads the queue through TrackCursor into Song objects off the UI thread, then installs them
	 * in a new adapter.
	 */
	public final class QueueLoadTask extends AsyncTask<Object, Object, Object> {
		Context context;

		Long pendingId = null;

		public QueueLoadTask(Context activity) {
			this.context = activity;
		}

		@Override
		protected final void onPreExecute() {
		}

		@Override
		protected final Object doInBackground(Object... params) {
			return loadQueueInBackground();
		}

		private List<Song> loadQueueInBackground() {
			TrackCursor trackCursor = new TrackCursor(PlayQueueActivity.this);
			List<Song> list = new ArrayList<Song>(trackCursor.getCount());
			// An empty queue yields an empty list, which still replaces the adapter.
			if (trackCursor.moveToFirst()) {
				do {
					// Columns 0 to 4 are read by position, so TrackCursor must keep the order id,
					// title, artist, album, duration.
					long trackId = trackCursor.getLong(0);
					String name = trackCursor.getString(1);
					String artist = trackCursor.getString(2);
					String album = trackCursor.getString(3);
					int duration = trackCursor.getInt(4);
					// Album and artist ids are looked up by column name, unlike the first five
					// columns.
					long albumId = trackCursor.getLong(trackCursor
							.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
					long artistId = trackCursor.getLong(trackCursor
							.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID));
					Song song = new Song(trackId, name, artist, album, duration,
							albumId);
					song.setArtistId(artistId);
					String albumUri = ContentUris.withAppendedId(
							Uri.parse("content://media/external/audio/albumart"),
							albumId).toString();

					song.setAlbumArtUri(albumUri);
					list.add(song);
				} while (trackCursor.moveToNext());
			}
			trackCursor.close();
			return list;
		}

		@Override
		protected final void onPostExecute(Object o) {
			List<Song> list = (List<Song>) o;
			super.onPostExecute(list);
			// A failed load keeps the previous adapter and list contents; an empty queue empties
			// the list.
			if (list == null) {
				return;
			}
			// Each load builds a new adapter instead of updating the old one.
			layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			queueAdapter = new QueueListAdapter(list,
                    layoutInflater, PlayQueueActivity.this);
			queueList.setAdapter(queueAdapter);
			if (MusicUtils.getQueueSize() > 0 && queueAdapter != null) {
				queueList.setSelection(MusicUtils.getQueueSize());
			}
			queueAdapter.notifyDataSetChanged();

		}
	}

	/**
	 * Queue visibility saved when lyrics are shown, and restored when they are hidden from the
	 * menu.
	 */
	private int queueVisibility = View.INVISIBLE;

	/**
	 * Lyrics visibility saved when the queue is opened, and restored when it is closed.
	 */
	private int lyricsPreviousVisibility = View.INVISIBLE;

	/**
	 * META_CHANGED re-evaluates the panel and refreshes the now-playing views, while
	 * PLAYSTATE_CHANGED only updates the play buttons. The id extra defaults to -1 and is only
	 * logged.
	 */
	private final class MusicStateReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(final Context context, final Intent intent) {
			final String action = intent.getAction();
			long id = intent.getLongExtra("id", -1);

			Log.d("A", "Received intent for action " + intent.getAction()
					+ " for id: " + id);

			if ("MusicService.META_CHANGED".equals(action)) {
				togglePanel();
				refreshNowPlaying();
			}

			if ("MusicService.PLAYSTATE_CHANGED".equals(action)) {
				updatePlayButtons();
			}
		}
	}

	/**
	 * lyrics is written on the worker thread and read in onPostExecute, which AsyncTask runs after
	 * the worker finishes.
	 */
	final class LyricsLoadTask extends AsyncTask<Boolean, String, Boolean> {
		String lyrics = "";

		@Override
		protected final Boolean doInBackground(Boolean... params) {
			return loadLyricsInBackground();
		}

		@Override
		public final void onPostExecute(Boolean aBoolean) {
			super.onPostExecute(aBoolean);
			// Found lyrics replace the queue view after its visibility is saved. With none, a
			// not-found message shows while the queue keeps its visibility.
			if (lyrics != null && !lyrics.isEmpty()) {
				lyricsText.setText(lyrics);
				lyricsScroll.setVisibility(View.VISIBLE);
				queueVisibility = playQueueContainer.getVisibility();
				playQueueContainer.setVisibility(View.INVISIBLE);
			} else {
				lyrics = getResources().getString(
						R.string.no_embedded_lyrics_found);
				lyricsText.setText(lyrics);
				lyricsScroll.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * Returns false when there is no audio file object or no tag, or when reading throws. The
		 * lyrics field then keeps its empty start value, and onPostExecute shows the not-found
		 * text.
		 */
		private Boolean loadLyricsInBackground() {
			String path = MusicUtils.getCurrentPath();
			try {
				AudioFile audiofile = AudioFileIO.read(new File(path));
				if(audiofile == null) {
					return false;
				}

				Tag tag = audiofile.getTag();
				if(tag == null) {
					return false;
				}
				lyrics = tag.getFirst(FieldKey.LYRICS);
			} catch (Exception ex) {
				ex.printStackTrace();
				return false;
			}
			return true;
		}
	}

	@Override
	public void onRatingChanged(RatingBar ratingBar, float ratings, boolean fromUser) {
		if (!fromUser) return;
		MusicUtils.getCurrentPath();
	}

	/**
	 * Updates the queue and the shuffle and repeat buttons on queue and mode
	 * changes.
	 */
	final class MusicModeReceiver extends BroadcastReceiver {
		/**
		 * QUEUE_CHANGED reloads the list. MODE_CHANGED reads repeat_mode and shuffle_mode, each
		 * defaulting to 0, and updates both icons.
		 */
		@Override
		public final void onReceive(final Context context, final Intent intent) {
			Log.d(TAG, "MusicUtilsBroadCastReceiver.onReceive action="
					+ intent.getAction());
			if ("MusicService.QUEUE_CHANGED".equals(intent.getAction())) {
				loadQueue();
			}
			if ("MusicService.MODE_CHANGED".equals(intent.getAction())) {
				int repeat = intent.getIntExtra("repeat_mode", 0);
				int shuffle = intent.getIntExtra("shuffle_mode", 0);
				updateShuffleButton(shuffle);
				updateRepeatButton(repeat);
			}
		}
	}
}
