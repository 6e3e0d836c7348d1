/*
 * Exercises the slide-up player panel of MainActivity against the started service: transport
 * buttons, play modes, the drag-sort queue, the options popup, swipes on the art, the sleep timer
 * and view intents. Each test starts from a scanned library, a resumed activity and a settled
 * panel, and close ends the activity afterwards. songs holds the library ids sorted by title key,
 * so songs[0] to songs[2] are Alpha, Bravo and Charlie, and PLAY_ALL queues all four in that
 * order. The helpers pair each UI action with Host.idle or Host.settle so posted work and the
 * service's replies land before assertions read state.
 */
package us.lanlelin.winmusicmusicplayer;

import static org.junit.Assert.assertArrayEquals;

import us.lanlelin.winmusicmusicplayer.helpers.PlaylistDialogs;

import us.lanlelin.winmusicmusicplayer.activities.PlayQueueActivity;

import java.io.File;
import java.lang.reflect.Field;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import com.mobeta.android.dslv.DragSortListView;

import android.widget.ListView;

import android.widget.EditText;

import android.app.AlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static us.lanlelin.winmusicmusicplayer.Host.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import us.lanlelin.winmusicmusicplayer.activities.EqualizerActivity;
import us.lanlelin.winmusicmusicplayer.activities.MainActivity;
import us.lanlelin.winmusicmusicplayer.helpers.MusicUtils;

/** The player panel of the running app, with the bound service. */
@RunWith(RobolectricTestRunner.class)
public class NowPlayingTest {
	private long[] songs;
	/**
	 * The cold-start test replaces these three after closing the first activity, so close and the
	 * helpers act on whichever activity is current.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private SlidingUpPanelLayout panel;

	@Before
	public void launch() throws Exception {
		Host.scan(Host.writeLibrary());
		Host.startService();
		// Sorting by title_key fixes each song's index; the queue assertions below compare against
		// this order.
		songs = MusicUtils.getSongIdsSorted(app(), "title_key");
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		panel = (SlidingUpPanelLayout) activity.findViewById(R.id.sliding_layout);
		// The first frames lay the screen out, and the panel slides away while nothing is queued.
		Host.settle(panel);
	}

	@After
	public void close() {
		// Ends the activity after each test; the cold-start test also calls it early, then builds
		// a new controller, which this then closes.
		controller.pause().stop().destroy();
	}

	private void playAll() {
		// Host.idle lets the service handle the broadcast and start playing; settling the panel
		// lets it come out of its hidden state.
		app().sendBroadcast(new Intent("MusicService.PLAY_ALL"));
		Host.idle();
		Host.settle(panel);
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		Host.idle();
	}

	private void expand() {
		panel.expandPanel();
		Host.settle(panel);
	}

	@Test
	public void transportButtonsSeekAndTimes() throws Exception {
		// Nothing is queued yet, so the panel starts hidden.
		assertTrue(panel.isPanelHidden());
		playAll();
		assertFalse(panel.isPanelHidden());
		assertEquals("Alpha", text(R.id.songTitle));
		assertEquals("Artist A", text(R.id.mini_curr_artist));
		// The full panel and the mini bar both show the current song; the total reads 1:00 for the
		// one-minute track.
		assertEquals("1:00", text(R.id.songTotalDuration));

		// btnPlay on the full panel and mini_btnPlay on the mini bar toggle the same playback
		// state.
		click(R.id.btnPlay);
		assertFalse(MusicUtils.isPlaying());
		click(R.id.mini_btnPlay);
		assertTrue(MusicUtils.isPlaying());
		click(R.id.btnNext);
		assertEquals("Bravo", text(R.id.mini_songTitle));
		click(R.id.btnPrevious);
		assertEquals("Alpha", text(R.id.songTitle));

		SeekBar bar = (SeekBar) activity.findViewById(R.id.songProgressBar);
		// Calling the listener with fromUser true asks the service to seek, here 30000 ms into the
		// track.
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 30000, true);
		// The real-time sleeps give work that the main looper does not run a chance to finish
		// before Host.idle.
		Thread.sleep(100);
		Host.idle();
		assertEquals(30000, MusicUtils.getPos());
		// The elapsed time follows while playing.
		Thread.sleep(300);
		// Five seconds of looper time from 30000 ms gives 35000 ms, which the elapsed-time display
		// shows as 0:35.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		Thread.sleep(300);
		Host.idle();
		assertEquals("0:35", text(R.id.songCurrentDuration));
	}

	private int iconOf(int id) {
		// getCreatedFromResId tells which drawable resource the button shows, so icon swaps are
		// checked by resource id.
		return shadowOf(((ImageButton) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private boolean tinted(int id) {
		// A color filter on the drawable is how a mode shows as on.
		return ((ImageButton) activity.findViewById(id)).getDrawable().getColorFilter() != null;
	}

	@Test
	public void shuffleAndRepeatButtonsFollowTheModes() {
		playAll();
		assertEquals(R.drawable.btn_shuffle_dark, iconOf(R.id.btnShuffle));
		click(R.id.btnShuffle);
		// One click takes shuffle from mode 0 to 1; its icon is tinted rather than swapped.
		assertEquals(1, MusicUtils.getShuffleMode());
		assertTrue(tinted(R.id.btnShuffle));

		assertEquals(R.drawable.btn_repeat_dark, iconOf(R.id.btnRepeat));
		// Repeat cycles through three states: the dark icon, then the light icon, then the
		// repeat-one icon, and a third click returns to mode 0 and the dark icon.
		click(R.id.btnRepeat);
		assertEquals(R.drawable.btn_repeat_light, iconOf(R.id.btnRepeat));
		assertTrue(tinted(R.id.btnRepeat));
		click(R.id.btnRepeat);
		assertEquals(R.drawable.btn_repeat_one_light, iconOf(R.id.btnRepeat));
		click(R.id.btnRepeat);
		assertEquals(0, MusicUtils.getRepeatMode());
		assertEquals(R.drawable.btn_repeat_dark, iconOf(R.id.btnRepeat));
	}

	private DragSortListView showQueue() throws Exception {
		playAll();
		expand();
		// The queue loads after the click, so the wait lasts until its adapter holds as many rows
		// as the service has queued ids.
		click(R.id.btnPlaylist);
		DragSortListView queue = (DragSortListView) activity.findViewById(R.id.play_queue);
		Host.waitFor(() -> queue.getAdapter() != null && queue.getAdapter().getCount() == MusicUtils.getQueue().length);
		return queue;
	}

	private Object listener(String name) throws Exception {
		// The drag listeners are private fields declared in PlayQueueActivity and read from the
		// running MainActivity by reflection, so the names passed in must match those fields.
		Field field = PlayQueueActivity.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(activity);
	}

	/**
	 * One frame: the clock goes on 16 ms and the tasks due run one at a time, since the queue's
	 * animations post themselves again at once.
	 */
	private static void frame() {
		ShadowSystemClock.advanceBy(Duration.ofMillis(16));
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// The cap of ten bounds the work done per frame, so a task that reposts with no delay
		// cannot keep this loop going.
		for (int i = 0; i < 10 && !looper.isIdle(); i++) {
			looper.runOneTask();
		}
	}

	/** A finger that goes down on the screen, moves a step a frame and comes up. */
	private void finger(float x, float y, float toX, float toY, int steps) {
		View window = activity.getWindow().getDecorView();
		// Every event shares the down time t, and each move is stamped with the advanced clock, so
		// the list sees 16 ms between moves when it measures drag and fling speed.
		long t = SystemClock.uptimeMillis();
		window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= steps; i++) {
			frame();
			// Step i of steps sits at fraction i/steps along the line; with 10 steps each move
			// covers a tenth.
			window.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
					x + (toX - x) * i / steps, y + (toY - y) * i / steps, 0));
		}
		frame();
		window.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, toX, toY, 0));
		// Thirty frames, about 480 ms, after the finger lifts give the drop and remove animations
		// time to finish.
		for (int i = 0; i < 30; i++) {
			frame();
		}
	}

	@Test
	@Config(qualifiers = "h800dp")
	public void aFingerDragsAQueueRowAndFlingsAnotherAway() throws Exception {
		DragSortListView queue = showQueue();
		int[] at = new int[2];
		queue.getChildAt(0).getLocationInWindow(at);
		int rowHeight = queue.getChildAt(0).getHeight();
		// Events go to the decor view, so the point is in window coordinates: a third of the way
		// across, at the middle of the first row.
		float x = at[0] + queue.getWidth() / 3f, y = at[1] + rowHeight / 2f;
		// Alpha, the first row, goes down under Bravo.
		finger(x, y, x, y + rowHeight + rowHeight / 4f, 10);
		assertArrayEquals(new long[] { songs[1], songs[0], songs[2], songs[3] }, MusicUtils.getQueue());
		// A quick sideways stroke over the second row takes it away.
		finger(x, y + rowHeight, x + queue.getWidth() / 2f, y + rowHeight, 3);
		assertArrayEquals(new long[] { songs[1], songs[2], songs[3] }, MusicUtils.getQueue());
	}

	@Test
	public void queueRowsPlayMoveAndGo() throws Exception {
		DragSortListView queue = showQueue();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.playqueue_not_empty).getVisibility());
		assertEquals(4, queue.getAdapter().getCount());

		// Tapping position 2 plays Charlie and leaves the queue order unchanged.
		queue.performItemClick(null, 2, songs[2]);
		Host.idle();
		assertEquals("Charlie", text(R.id.songTitle));
		assertArrayEquals(songs, MusicUtils.getQueue());

		// Dragging the first row to the end, then flinging the new first row away.
		((DragSortListView.DropListener) listener("dragMoveListener")).drop(0, 3);
		assertArrayEquals(new long[] { songs[1], songs[2], songs[3], songs[0] }, MusicUtils.getQueue());
		((DragSortListView.RemoveListener) listener("dragRemoveListener")).remove(0);
		assertArrayEquals(new long[] { songs[2], songs[3], songs[0] }, MusicUtils.getQueue());
		// Charlie keeps playing through the move and the removal, because the queue position
		// follows the playing song.
		assertEquals("Charlie", text(R.id.songTitle));
		Host.waitFor(() -> queue.getAdapter().getCount() == 3);

		// The row's own popup removes it too.
		queue.getAdapter().getView(1, null, queue).findViewById(R.id.optionbutton).performClick();
		Host.clickPopupItem(activity.getString(R.string.remove));
		assertArrayEquals(new long[] { songs[2], songs[0] }, MusicUtils.getQueue());
	}

	@Test
	public void droppingThePlayingRowMovesItAndKeepsItPlaying() throws Exception {
		showQueue();
		((DragSortListView.DropListener) listener("dragMoveListener")).drop(0, 2);
		assertArrayEquals(new long[] { songs[1], songs[2], songs[0], songs[3] }, MusicUtils.getQueue());
		assertEquals(2, MusicUtils.getQueuePosition());
		assertEquals("Alpha", MusicUtils.getCurrentTitle());
		assertTrue(MusicUtils.isPlaying());
	}

	@Test
	public void theMiniBarShowsAfterATrackChangedUnderTheExpandedPanel() {
		playAll();
		expand();
		// Changing track while expanded and then going back must collapse the panel to the mini
		// bar, not hide it.
		click(R.id.btnNext);
		Host.settle(panel);
		activity.onBackPressed();
		Host.settle(panel);
		assertFalse(panel.isPanelHidden());
		assertFalse(panel.isPanelExpanded());
	}

	/** The drawable resource an image shows, or -1 for a loaded bitmap. */
	private int artOf(int id) {
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void bothImagesShowTheCurrentSongsArtOrTheDefault() throws Exception {
		playAll();
		// A quick skip over Bravo to Charlie, who has no art: Bravo's art comes too late to show.
		click(R.id.btnNext);
		click(R.id.btnNext);
		// Both images are awaited together, so neither may be left showing a bitmap loaded for
		// Bravo.
		Host.waitFor(() -> artOf(R.id.mini_curr_icon) == R.drawable.default_artwork
				&& artOf(R.id.songimage) == R.drawable.default_artwork);
	}

	@Test
	public void queueIsSavedAsAPlaylistAndCleared() throws Exception {
		DragSortListView queue = showQueue();
		click(R.id.playoption);
		Host.clickPopupItem(activity.getString(R.string.save_queue));
		ListView choices = ShadowAlertDialog.getLatestAlertDialog().getListView();
		// The save command first shows a choice list; item 0 leads to the naming dialog that
		// follows.
		choices.performItemClick(null, 0, 0);
		Host.idle();
		AlertDialog naming = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) naming.findViewById(R.id.playlist_name)).setText("Queue");
		naming.findViewById(R.id.create).performClick();
		Host.idle();
		long playlist = PlaylistDialogs.getPlaylistId(app().getContentResolver(), "Queue");
		// The new playlist must hold all four queued songs.
		assertEquals(4, MusicUtils.getSongIdsByPlaylist(app(), playlist, null).length);

		click(R.id.playoption);
		Host.clickPopupItem(activity.getString(R.string.clear_all));
		assertEquals(0, MusicUtils.getQueue().length);
		Host.waitFor(() -> queue.getAdapter().getCount() == 0);
	}

	@Test
	public void lyricsFavouritesShareAndGoTo() throws Exception {
		playAll();
		expand();
		click(R.id.playoption);
		Host.clickPopupItem(activity.getString(R.string.show_embedded_lyrics));
		// Lyrics arrive later, so the check waits for the text rather than reading it after one
		// idle.
		Host.waitFor(() -> text(R.id.lyrics).equals("Alpha lyrics"));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.lyrics_scroll).getVisibility());

		// The label follows the favourite state.
		click(R.id.playoption);
		// The popup shows the add label when the song is not a favourite and the remove label when
		// it is, so each click must name the current state.
		Host.clickPopupItem(activity.getString(R.string.menu_add_to_favourite));
		assertTrue(MusicUtils.isFavorite());
		click(R.id.playoption);
		Host.clickPopupItem(activity.getString(R.string.menu_remove_from_favourite));
		assertFalse(MusicUtils.isFavorite());

		click(R.id.playoption);
		Host.clickPopupItem(activity.getString(R.string.share));
		Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// The share also goes through a chooser; its text opens with the name line and then the
		// artist line.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Name : Alpha\nArtist: Artist A"));

		click(R.id.playoption);
		Host.clickPopupItem(activity.getString(R.string.go_album));
		Intent album = shadowOf(activity).getNextStartedActivity();
		// Go to album and go to artist each pass both the id and the name for the playing song,
		// Alpha.
		assertEquals(MusicUtils.getSong(app(), songs[0]).getAlbumId(), album.getLongExtra("album_id", -1));
		assertEquals("Album One", album.getStringExtra("album"));
		click(R.id.playoption);
		Host.clickPopupItem(activity.getString(R.string.go_artist));
		Intent artist = shadowOf(activity).getNextStartedActivity();
		assertEquals(MusicUtils.getSong(app(), songs[0]).getArtistId(), artist.getLongExtra("artist_id", -1));
		assertEquals("Artist A", artist.getStringExtra("artist"));

		// A song without lyrics says so.
		click(R.id.btnNext);
		click(R.id.playoption);
		Host.clickPopupItem(activity.getString(R.string.show_embedded_lyrics));
		Host.waitFor(() -> text(R.id.lyrics).equals(activity.getString(R.string.no_embedded_lyrics_found)));
	}

	private void fling(float fromX, float toX, float fromY, float toY) {
		View image = activity.findViewById(R.id.songimage);
		long t = SystemClock.uptimeMillis();
		image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
		// Down, one midpoint move and up, 10 ms apart, make a 20 ms gesture on the image; equal
		// start and end points make it a tap.
		image.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2, 0));
		image.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, toY, 0));
		Host.idle();
	}

	@Test
	public void swipesRunTheirActionsTapsShowTheQueueAndBackCollapses() {
		controller.pause();
		// Both swipe actions are written while paused so resume applies them; the assertions below
		// pin what these two values do.
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("left_to_right", "4")
				.putString("bottom_to_top", "5").commit();
		controller.resume();
		playAll();
		expand();
		View image = activity.findViewById(R.id.songimage);
		int w = image.getWidth(), h = image.getHeight();
		// Left to right across the image, 10 px in from each edge.
		fling(10, w - 10, h / 2, h / 2);
		assertFalse(MusicUtils.isPlaying());
		fling(w / 2, w / 2, h - 10, 10);
		assertEquals(EqualizerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// A tap is no swipe.
		fling(w / 2, w / 2, h / 2, h / 2);
		// The tap on the art shows the queue instead of running a swipe action.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.playqueue_not_empty).getVisibility());

		// Back with the panel expanded collapses it and leaves the activity running.
		activity.onBackPressed();
		Host.settle(panel);
		assertFalse(panel.isPanelExpanded());
		assertFalse(activity.isFinishing());
	}

	private void setSleepTimer(String minutes) {
		click(R.id.playoption);
		Host.clickPopupItem(activity.getString(R.string.sleep_timer));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.time)).setText(minutes);
		// The positive button reads the minutes field; Host.idle then shows the resulting toast.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle();
	}

	@Test
	public void sleepTimerDialogArmsTheService() {
		playAll();
		expand();
		// A decimal value is refused with a toast, while a whole number arms the timer.
		setSleepTimer("1.5");
		assertEquals("Please Enter only number without dot or any string", ShadowToast.getTextOfLatestToast());
		setSleepTimer("1");
		assertEquals("Sleep timer set for 1 mins", ShadowToast.getTextOfLatestToast());
		// At 50 s of a one-minute timer playback still runs; 11 more seconds, 61 in all, pass the
		// minute and playback stops.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(50));
		assertTrue(MusicUtils.isPlaying());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		assertFalse(MusicUtils.isPlaying());
	}

	@Test
	public void aFileOpenedOnAColdStartShowsThePanel() {
		// Closing the first activity lets this one start cold, with the view intent as its launch
		// intent.
		close();
		String path = MusicUtils.getSong(app(), songs[2]).getPath();
		controller = Robolectric.buildActivity(MainActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(path)))).setup();
		activity = controller.get();
		panel = (SlidingUpPanelLayout) activity.findViewById(R.id.sliding_layout);
		Host.settle(panel);
		assertTrue(MusicUtils.isPlaying());
		assertFalse(panel.isPanelHidden());
	}

	@Test
	public void aFileOutsideTheMediaStorePlaysUnderItsName() throws Exception {
		File file = AudioFiles.write(new File(app().getCacheDir(), "outside.mp3"), "Outside", null, null, null, 0, 0, null, 0);
		// The file lies outside the scanned library; Robolectric's media player is given its
		// duration so the service can prepare it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(Host.DURATION, 0));
		activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.fromFile(file)));
		// With no media-store row, the title shown falls back to the file name.
		Host.waitFor(() -> text(R.id.songTitle).equals("outside.mp3"));
		// The queue's reload keeps the file that has no media-store row.
		Host.waitFor(() -> ((DragSortListView) activity.findViewById(R.id.play_queue)).getAdapter().getCount() == 1);
		assertTrue(MusicUtils.isPlaying());
	}

	@Test
	public void viewIntentsPlayAFileOrAnAlbum() {
		String path = MusicUtils.getSong(app(), songs[2]).getPath();
		// A view intent for a scanned file plays that file, here Charlie.
		activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(path))));
		Host.idle();
		assertEquals("Charlie", MusicUtils.getCurrentTitle());
		assertTrue(MusicUtils.isPlaying());

		long album = MusicUtils.getSong(app(), songs[0]).getAlbumId();
		// An album view intent with position 1 plays Album One from its second song, Bravo; the
		// queue holds that album's two songs.
		activity.onNewIntent(new Intent(Intent.ACTION_VIEW).setType(MediaStore.Audio.Albums.CONTENT_TYPE)
				.putExtra("albumId", album).putExtra("position", 1));
		Host.idle();
		assertEquals("Bravo", MusicUtils.getCurrentTitle());
		assertEquals(2, MusicUtils.getQueue().length);
	}
}
