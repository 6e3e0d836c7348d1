package us.lanlelin.winmusicmusicplayer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ListView;

import com.android.providers.media.MediaProvider;
import com.android.providers.media.MediaScanner;
import com.squareup.picasso.Picasso;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import us.lanlelin.winmusicmusicplayer.database.AlbumHistoryHelper;
import us.lanlelin.winmusicmusicplayer.database.FavouritesHelper;

/**
 * The host's part under Robolectric, which has no media store, no audio and starts no bound
 * service: the media-store stand-in on a scanned folder, media info for each file, and the
 * running MusicService behind bindService.
 */
public final class Host {
	/** Every file plays this long, so that seeks and timers have room. */
	public static final int DURATION = 60000;

	private Host() {
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Four tagged files in the external storage's Music folder, one of them in a subfolder. */
	public static File writeLibrary() throws Exception {
		// Robolectric's external storage, so each test starts with its own files.
		File music = new File(Environment.getExternalStorageDirectory(), "Music");
		// Album One's files carry a red cover; c.wav and d.mp3 have none.
		AudioFiles.write(new File(music, "a.mp3"), "Alpha", "Artist A", "Album One", "Rock", 1, 2001, "Alpha lyrics", 0xFFFF0000);
		AudioFiles.write(new File(music, "b.mp3"), "Bravo", "Artist A", "Album One", "Rock", 2, 2001, null, 0xFFFF0000);
		AudioFiles.write(new File(music, "c.wav"), "Charlie", "Artist B", "Album Two", "Jazz", 1, 1999, null, 0);
		AudioFiles.write(new File(music, "sub/d.mp3"), "Delta", "Artist B", "Album Two", "Jazz", 2, 1999, null, 0);
		return music;
	}

	/** Registers the media-store stand-in and scans the folder into it, with this test's singletons. */
	public static int scan(File folder) throws Exception {
		// Animation time is kept per thread; a read outside a frame brings a time left by an
		// earlier test on this thread back to this test's clock.
		AnimationUtils.currentAnimationTimeMillis();
		// The singletons are dropped before the provider registers, so nothing keeps an earlier
		// test's database.
		dropSingletons();
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		// ShadowMediaPlayer can only prepare a data source that has media info, so every file gets
		// one, lasting DURATION.
		addMediaInfo(folder);
		return MediaScanner.scan(app(), folder);
	}

	/**
	 * Drops the app's process-wide singletons: the database helpers, so that they open this test's
	 * databases, and both Picassos (the app's and Picasso.with's), whose dispatchers would keep
	 * delays timed by an earlier test's clock.
	 */
	public static void dropSingletons() throws Exception {
		// Reflection on the private static fields. A renamed field throws NoSuchFieldException
		// here.
		for (Class<?> helper : new Class<?>[] { FavouritesHelper.class, AlbumHistoryHelper.class }) {
			Field instance = helper.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		PicassoProvider.picasso = null;
		Field singleton = Picasso.class.getDeclaredField("singleton");
		singleton.setAccessible(true);
		singleton.set(null, null);
	}

	private static void addMediaInfo(File file) {
		File[] files = file.listFiles();
		// listFiles gives null for a plain file (or an unreadable path), which is taken as a file
		// to play.
		if (files == null) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
					new ShadowMediaPlayer.MediaInfo(DURATION, 0));
		} else {
			for (File f : files) {
				addMediaInfo(f);
			}
		}
	}

	/**
	 * Creates MusicService and hands its binder to every bindService. As on a phone, an unbind
	 * does not call onServiceDisconnected.
	 */
	public static MusicService startService() {
		MusicService service = Robolectric.buildService(MusicService.class).create().get();
		// Set before the binder is handed out, so a test's unbind matches a phone.
		shadowOf(app()).setUnbindServiceCallsOnServiceDisconnected(false);
		shadowOf(app()).setComponentNameAndServiceForBindService(
				new ComponentName(app(), MusicService.class), service.onBind(null));
		return service;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the clock until a background load (queue, lyrics, artwork) has shown its result. */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		// At most 100 rounds: 2 s of real sleep for the worker threads and 5 s on the looper
		// clock. Then the assert fails.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		assertTrue(done.getAsBoolean());
	}

	/** Taps the item with this title in the popup menu on screen. */
	public static void clickPopupItem(String title) {
		View content = shadowOf(app()).getLatestPopupWindow().getContentView();
		// The popup's content is either the list itself or a group whose first child is the list.
		ListView list = content instanceof ListView ? (ListView) content
				: (ListView) ((ViewGroup) content).getChildAt(0);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (title.equals(list.getAdapter().getItem(i).toString())) {
				list.performItemClick(null, i, i);
				idle();
				return;
			}
		}
		throw new AssertionError("No popup item " + title);
	}

	/** Runs a layout and the frames of a sliding animation, which Robolectric does not draw by itself. */
	public static void settle(View view) {
		view.requestLayout();
		// 60 frames of 20 ms: 1.2 s on the clock, with computeScroll advancing the slide on each
		// frame.
		for (int i = 0; i < 60; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			view.computeScroll();
		}
	}
}
