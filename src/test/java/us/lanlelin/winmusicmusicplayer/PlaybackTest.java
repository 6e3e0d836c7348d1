/*
 * Exercises the playback service end to end under Robolectric. Before each test a four-song
 * library is written and scanned, the service is started, and it is bound through MusicUtils. Each
 * test then drives playback through MusicUtils calls or through broadcasts, idling the main looper
 * after each one. Simulated time is moved forward on the main looper with playFor, so tracks run
 * out, timers fire and button presses settle. Results are read back through MusicUtils, captured
 * broadcasts, the service's foreground notification and widget views.
 */
package us.lanlelin.winmusicmusicplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static us.lanlelin.winmusicmusicplayer.Host.app;

import android.app.Activity;
import android.app.Notification;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.os.Looper;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.locks.LockSupport;

import us.lanlelin.winmusicmusicplayer.QueueAdapter.ScrobbleBroadcaster;
import us.lanlelin.winmusicmusicplayer.helpers.MusicUtils;
import us.lanlelin.winmusicmusicplayer.helpers.Settings2;
import us.lanlelin.winmusicmusicplayer.loaders.AlbumLoader2;
import us.lanlelin.winmusicmusicplayer.model.TrackEntry;
import us.lanlelin.winmusicmusicplayer.widgets.AppWidgetLarge;
import us.lanlelin.winmusicmusicplayer.widgets.AppWidgetLargeAlternate;
import us.lanlelin.winmusicmusicplayer.widgets.AppWidgetSmall;

/** MusicService bound through MusicUtils, as the player panel uses it, on a scanned library. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
	/**
	 * Song ids sorted by title key, filled by bind before each test, so tests index this array
	 * instead of using fixed ids.
	 */
	private long[] songs;
	/**
	 * The started service instance, for the calls the tests make on it directly: focus changes,
	 * start commands and reading its foreground notification.
	 */
	private MusicService service;
	/**
	 * Kept so unbind releases the same binding that bind made.
	 */
	private MusicUtils.ServiceBinding binding;

	@Before
	public void bind() throws Exception {
		// Scanning comes first so the id query at the end of setup finds the written songs.
		Host.scan(Host.writeLibrary());
		// Settings2 is set up here because several tests write preferences through it that
		// playback then acts on.
		Settings2.init(app());
		service = Host.startService();
		// A bare created activity is enough as the binding's context; the connection callbacks
		// stay empty because the test reads the bound service from MusicUtils.musicService.
		Activity activity = Robolectric.buildActivity(Activity.class).create().get();
		binding = MusicUtils.bindMusicService(activity, new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder service) {
			}

			public void onServiceDisconnected(ComponentName name) {
			}
		});
		// The binding completes only when the main looper runs, so idle before checking that
		// MusicUtils holds the service.
		Host.idle();
		assertNotNull(MusicUtils.musicService);
		// Alpha, Bravo (Album One), Charlie, Delta (Album Two)
		songs = MusicUtils.getSongIdsSorted(app(), "title_key");
	}

	@After
	public void unbind() {
		// Undoes the binding made in bind after each test.
		MusicUtils.unbindMusicService(binding);
	}

	/**
	 * Broadcasts an action with one long extra and idles the main looper, so the receiver has
	 * handled it before the caller asserts; callers with no use for the extra pass 0.
	 */
	private static void send(String action, String key, long value) {
		app().sendBroadcast(new Intent(action).putExtra(key, value));
		Host.idle();
	}

	/**
	 * Moves the main looper's clock ahead by ms and runs each task that falls due, which plays a
	 * track to its end without real waiting; Host.DURATION + 1000 carries one track a second past
	 * its end.
	 */
	private static void playFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * The album id of Alpha, the first song by title, so this is Album One, which holds Alpha and
	 * Bravo.
	 */
	private long albumOne() {
		return MusicUtils.getSong(app(), songs[0]).getAlbumId();
	}

	@Test
	public void playsAnAlbumFromAPositionSkipsAndSeeks() {
		// A track screen's list: album id first, no playlist (-3), no artist, genre or raw artist.
		MusicUtils.queueSongs(1, albumOne(), -3L, -1L, -1L, -1L);
		// Queuing from position 1 of Album One starts playback on its second track, Bravo by
		// Artist A.
		assertTrue(MusicUtils.isPlaying());
		assertEquals("Bravo", MusicUtils.getCurrentTitle());
		assertEquals("Artist A", MusicUtils.getCurrentArtist());
		assertEquals(songs[1], MusicUtils.getAudioId());

		// Previous and next move one step within the two-track album queue.
		MusicUtils.playPrevious();
		assertEquals("Alpha", MusicUtils.getCurrentTitle());
		MusicUtils.playNext();
		assertEquals("Bravo", MusicUtils.getCurrentTitle());

		// The seek is applied on the looper, so idle before reading the position back.
		MusicUtils.setProgress(30000);
		Host.idle();
		assertEquals(30000, MusicUtils.getPos());
		assertEquals(Host.DURATION, MusicUtils.getDuration());
		MusicUtils.togglePlayback();
		assertFalse(MusicUtils.isPlaying());
	}

	@Test
	public void queueTakesInsertsAndRemovals() {
		// The expected queue is built step by step. PLAY_ALL gives the four songs in title order,
		// {0,1,2,3}. QUEUE_TRACK without pos appends songs[3], giving {0,1,2,3,3}. With pos 1 it
		// inserts songs[2] at index 1, giving {0,2,1,2,3,3}.
		send("MusicService.PLAY_ALL", "id", songs[0]);
		send("MusicService.QUEUE_TRACK", "id", songs[3]);
		// This intent carries an int pos besides the id, so it is built here rather than through
		// send, which takes one extra.
		app().sendBroadcast(new Intent("MusicService.QUEUE_TRACK").putExtra("id", songs[2]).putExtra("pos", 1));
		Host.idle();
		assertArrayEquals(new long[] { songs[0], songs[2], songs[1], songs[2], songs[3], songs[3] }, MusicUtils.getQueue());

		// Inserting songs[1] at index 0 gives {1,0,2,1,2,3,3}; removing index 3 then drops the
		// second songs[1], leaving the six ids asserted below.
		MusicUtils.queueItemAt(songs[1], 0);
		MusicUtils.removeQueueItem(3);
		assertArrayEquals(new long[] { songs[1], songs[0], songs[2], songs[2], songs[3], songs[3] }, MusicUtils.getQueue());
		// The playing track moved along with the insert.
		assertEquals(1, MusicUtils.getQueuePosition());
		// The id still matches after the shift, so the position followed the track instead of a
		// different track taking over.
		assertEquals(songs[0], MusicUtils.getAudioId());
	}

	@Test
	public void removingTheCurrentTrackPlaysTheOneAfterIt() {
		// PLAY_ALL from Bravo puts it at index 1 of the title-ordered queue, the index removed
		// next.
		send("MusicService.PLAY_ALL", "id", songs[1]);
		MusicUtils.removeQueueItem(1);
		assertEquals("Charlie", MusicUtils.getCurrentTitle());
		assertTrue(MusicUtils.isPlaying());
		// Clearing empties the queue, after which the index reads 0 and nothing plays.
		MusicUtils.clearQueue();
		assertEquals(0, MusicUtils.getCurrentIndex());
		assertFalse(MusicUtils.isPlaying());
	}

	@Test
	public void repeatOneRepeatsAndRepeatAllWraps() {
		send("MusicService.PLAY_ALBUM", "id", albumOne());
		// Modes step 0, 1, 2 and back to 0. Two steps from 0 reach 2, which replays Alpha when it
		// ends. Two more steps go 2, 0, 1, which wraps from the album's last track to its first.
		MusicUtils.nextRepeatMode();
		MusicUtils.nextRepeatMode();
		assertEquals(2, MusicUtils.getRepeatMode());
		// One track length plus a second crosses exactly one track end.
		playFor(Host.DURATION + 1000);
		assertEquals("Alpha", MusicUtils.getCurrentTitle());
		assertTrue(MusicUtils.isPlaying());

		MusicUtils.nextRepeatMode();
		MusicUtils.nextRepeatMode();
		assertEquals(1, MusicUtils.getRepeatMode());
		// Skips to Bravo, the album's last track, so its end exercises the wrap.
		MusicUtils.playNext();
		playFor(Host.DURATION + 1000);
		assertEquals("Alpha", MusicUtils.getCurrentTitle());
		assertTrue(MusicUtils.isPlaying());
	}

	@Test
	public void theEndOfTheQueueWithRepeatOffStops() {
		send("MusicService.PLAY_ALBUM", "id", albumOne());
		// Two track lengths plus a second run past Alpha's end and Bravo's; with repeat off the
		// player stops on Bravo instead of wrapping.
		playFor(2 * Host.DURATION + 1000);
		assertEquals("Bravo", MusicUtils.getCurrentTitle());
		assertFalse(MusicUtils.isPlaying());
	}

	@Test
	public void shuffleAndRepeatModesAreBroadcast() {
		// Holds the last MODE_CHANGED extras, repeat mode then shuffle mode; -1 would mean the
		// extra was missing.
		final int[] modes = new int[2];
		app().registerReceiver(new android.content.BroadcastReceiver() {
			public void onReceive(android.content.Context context, Intent intent) {
				modes[0] = intent.getIntExtra("repeat_mode", -1);
				modes[1] = intent.getIntExtra("shuffle_mode", -1);
			}
		}, new android.content.IntentFilter("MusicService.MODE_CHANGED"));
		MusicUtils.toggleShuffle();
		Host.idle();
		// Shuffle is now on while repeat is still off.
		assertArrayEquals(new int[] { 0, 1 }, modes);
		assertTrue(MusicUtils.isShuffling());
		MusicUtils.nextRepeatMode();
		Host.idle();
		// The repeat step is broadcast too, with shuffle's value kept.
		assertArrayEquals(new int[] { 1, 1 }, modes);
	}

	@Test
	public void thePlayedAlbumGoesToTheHistory() {
		// Charlie is on Album Two by Artist B.
		send("MusicService.PLAY_TRACK", "id", songs[2]);
		AlbumLoader2 loader = new AlbumLoader2(app());
		List<TrackEntry> recent = loader.loadInBackground();
		// Loading twice gives one entry each time, so one played track makes one history row
		// however often the history is read.
		assertEquals(1, loader.loadInBackground().size());
		assertEquals(1, recent.size());
		assertEquals("Album Two", recent.get(0).getAlbum());
		assertEquals("Artist B", recent.get(0).getArtist());
	}

	@Test
	public void sleepTimerStopsPlayback() {
		send("MusicService.PLAY_ALL", "id", songs[0]);
		// A zero-length timer started now, with sleep_timer_complete set, which the assertions
		// below tie to letting the song finish.
		Settings2.setLong("sleep_timer_started", System.currentTimeMillis());
		Settings2.setInt("sleep_timer", 0);
		Settings2.setBoolean("sleep_timer_complete", true);
		MusicUtils.startSleepTimer();
		Host.idle();
		// The current song is let finish, then playback stops instead of going on.
		assertTrue(MusicUtils.isPlaying());
		// Alpha's end falls inside this span, and the player stops there instead of moving to
		// Bravo.
		playFor(Host.DURATION + 1000);
		assertFalse(MusicUtils.isPlaying());
		assertEquals("Alpha", MusicUtils.getCurrentTitle());
	}

	@Test
	public void headsetButtonTogglesOnOnePressAndSkipsOnTwo() {
		send("MusicService.PLAY_ALL", "id", songs[0]);
		// After one press, 400 ms of looper time lets it count as a single press, which pauses the
		// playing track.
		press();
		playFor(400);
		assertFalse(MusicUtils.isPlaying());
		// Two presses before the looper moves on count as a double press and skip to the next
		// track.
		press();
		press();
		playFor(400);
		assertEquals("Bravo", MusicUtils.getCurrentTitle());
	}

	@Test
	public void unplugFocusLossStopAfterEachSongAndScrobbling() {
		// Each broadcast on the scrobbler's play-state action is kept in arrival order, so the
		// last element is the newest state.
		final List<Intent> scrobbles = new java.util.ArrayList<Intent>();
		app().registerReceiver(new android.content.BroadcastReceiver() {
			public void onReceive(android.content.Context context, Intent intent) {
				scrobbles.add(intent);
			}
		}, new android.content.IntentFilter("com.adam.aslfms.notify.playstatechanged"));
		// Scrobble broadcasts are turned on before playback starts, so the first track's start is
		// announced.
		Settings2.setBoolean("simple_last_fm", true);
		send("MusicService.PLAY_ALL", "id", songs[0]);
		assertEquals("Alpha", scrobbles.get(0).getStringExtra("track"));

		send(AudioManager.ACTION_AUDIO_BECOMING_NOISY, "id", 0);
		assertFalse(MusicUtils.isPlaying());
		// Resumes, then a transient focus loss pauses and a focus gain resumes.
		MusicUtils.togglePlayback();
		service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
		assertFalse(MusicUtils.isPlaying());
		service.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		assertTrue(MusicUtils.isPlaying());

		// With stop after each song on, Alpha's end stops playback on Alpha, and the scrobbler's
		// last state is complete.
		Settings2.setBoolean("stop_after_each_song", true);
		playFor(Host.DURATION + 1000);
		assertFalse(MusicUtils.isPlaying());
		assertEquals("Alpha", MusicUtils.getCurrentTitle());
		assertEquals(ScrobbleBroadcaster.STATE_COMPLETE, scrobbles.get(scrobbles.size() - 1).getIntExtra("state", -1));

		// The notification's stop tells the scrobbler as a pause does.
		MusicUtils.togglePlayback();
		// Playback was resumed just before, so this STOP acts on a playing track.
		send("MusicService.STOP", "id", 0);
		assertEquals(ScrobbleBroadcaster.STATE_PAUSE, scrobbles.get(scrobbles.size() - 1).getIntExtra("state", -1));
	}

	private static void press() {
		// Sends a headset-hook key-down as a media button intent, limited to this package, then
		// idles so the service handles it.
		app().sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).setPackage(app().getPackageName())
				.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK)));
		Host.idle();
	}

	@Test
	public void notificationShowsTheTrackAndItsButtonsWork() {
		send("MusicService.PLAY_TRACK", "id", songs[2]);
		// The notification the service last put in the foreground; its expanded view is inflated
		// so the test can read and click it.
		Notification notification = shadowOf(service).getLastForegroundNotification();
		View view = notification.bigContentView.apply(app(), null);
		assertEquals("Charlie", text(view, R.id.notification_expanded_base_line_one));
		assertEquals("Artist B", text(view, R.id.notification_expanded_base_line_two));
		assertEquals("Album Two", text(view, R.id.notification_expanded_base_line_three));

		// The play button pauses; the collapse button takes the service out of the foreground,
		// leaving no foreground notification.
		view.findViewById(R.id.notification_expanded_base_play).performClick();
		Host.idle();
		assertFalse(MusicUtils.isPlaying());
		view.findViewById(R.id.notification_expanded_base_collapse).performClick();
		Host.idle();
		assertNull(shadowOf(service).getLastForegroundNotification());
	}

	@Test
	@Config(shadows = WidgetHostShadow.class)
	public void widgetsFollowTheTrackAndDriveTheService() {
		// The shadow widget manager creates widgets and keeps their current views, which the
		// service's pushes update.
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app()));
		int small = widgets.createWidget(AppWidgetSmall.class, R.layout.app_widget_small);
		int alternate = widgets.createWidget(AppWidgetLargeAlternate.class, R.layout.app_widget_large_alternate);
		send("MusicService.PLAY_TRACK", "id", songs[0]);
		assertEquals("Alpha", text(widgets.getViewFor(small), R.id.app_widget_small_line_one));
		assertEquals("Album One", text(widgets.getViewFor(alternate), R.id.app_widget_large_alternate_line_three));

		// The widget's own update asks the service, which pushes the track to the given ids.
		app().sendBroadcast(new Intent("MusicService.CMDAPPWIDUPDATE_SMALL").putExtra("appWidgetIds", new int[] { small }));
		Host.idle();
		assertEquals("Artist A", text(widgets.getViewFor(small), R.id.app_widget_small_line_two));

		// Cleared so the next recorded start is the one the shuffle button sends.
		shadowOf(app()).clearStartedServices();
		widgets.getViewFor(alternate).findViewById(R.id.app_widget_large_alternate_shuffle).performClick();
		// Robolectric records the start intent instead of delivering it, so the test hands it to
		// the running service's onStartCommand.
		Intent started = shadowOf(app()).getNextStartedService();
		assertEquals("MusicService.SHUFFLE_ALL", started.getAction());
		service.onStartCommand(started, 0, 1);
		Host.idle();
		assertTrue(MusicUtils.isShuffling());
	}

	private static int image(View root, int id) {
		// The resource id the ImageView's drawable was created from, which tells icons and the
		// default artwork apart.
		return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	@Config(shadows = WidgetHostShadow.class)
	public void widgetsShowThePlayStateAndTheDefaultArtwork() {
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app()));
		int large = widgets.createWidget(AppWidgetLarge.class, R.layout.app_widget_large);
		// Before any track plays, the large widget shows the default artwork.
		Host.idle();
		assertEquals(R.drawable.default_artwork, image(widgets.getViewFor(large), R.id.app_widget_large_image));
		int small = widgets.createWidget(AppWidgetSmall.class, R.layout.app_widget_small);
		send("MusicService.PLAY_TRACK", "id", songs[0]);
		assertEquals(R.drawable.btn_pause_light_widgets, image(widgets.getViewFor(small), R.id.app_widget_small_play));
		assertEquals(R.drawable.btn_pause_light_widgets, image(widgets.getViewFor(large), R.id.app_widget_large_play));
		// After the pause, only the small widget is checked for the play icon.
		send("MusicService.TOGGLEPLAYPAUSE", "id", 0);
		assertEquals(R.drawable.btn_play_light_widgets, image(widgets.getViewFor(small), R.id.app_widget_small_play));
		// Charlie has no art.
		send("MusicService.PLAY_TRACK", "id", songs[2]);
		assertEquals(R.drawable.default_artwork, image(widgets.getViewFor(small), R.id.app_widget_small_image));
	}

	@Test
	@Config(shadows = WidgetHostShadow.class)
	public void largeWidgetShowsPauseOnceAnUncachedCoverArrives() throws Exception {
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app()));
		int large = widgets.createWidget(AppWidgetLarge.class, R.layout.app_widget_large);
		Host.idle();
		// Alpha's cover is not in Picasso's memory yet. On a phone it can be decoded before the
		// service's next push asks for it, which then shows at once, while the first push's views
		// follow after Picasso's batch delay. The second look from the main thread waits for it.
		Picasso.setSingletonInstance(new Picasso.Builder(app()).memoryCache(new LruCache(app()) {
			// Counts lookups made on the main thread only, since the looper check comes first and
			// short-circuits the increment.
			int looks;

			@Override
			public Bitmap get(String key) {
				// On the second main-thread lookup, waits up to 100 × 20 ms, two seconds, for
				// Picasso's decoding to put the cover in the cache before answering.
				if (Looper.myLooper() == Looper.getMainLooper() && looks++ == 1) {
					for (int i = 0; i < 100 && super.get(key) == null; i++) {
						LockSupport.parkNanos(20_000_000);
					}
				}
				return super.get(key);
			}
		}).build());
		send("MusicService.PLAY_TRACK", "id", songs[0]);
		ImageView cover = (ImageView) widgets.getViewFor(large).findViewById(R.id.app_widget_large_image);
		// The drawable shown right after the push; the wait ends when a later push replaces it,
		// and the play button must then still show pause.
		Drawable shown = cover.getDrawable();
		Host.waitFor(() -> cover.getDrawable() != shown);
		assertEquals(R.drawable.btn_pause_light_widgets, image(widgets.getViewFor(large), R.id.app_widget_large_play));
	}

	private static String text(View root, int id) {
		// The text of the TextView with the given id under root.
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
