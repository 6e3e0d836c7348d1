/*
 * Runs the app's main activity under Robolectric against a music library and prints what it shows.
 * start first fills the library (Host.writeLibrary, or the .mp3/.wav files copied in from the
 * folder named by the music property), then runs Host.scan and Host.startService, all before the
 * activity is built. After the activity is set up, it lets queued main-looper work run. It then
 * prints the action bar title, the tab titles and the row texts of the song list on the visible
 * page, and draws the decor view into a PNG. copy and texts are recursive helpers for the file
 * copy and the row text.
 */
package us.lanlelin.winmusicmusicplayer;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import us.lanlelin.winmusicmusicplayer.activities.MainActivity;

/**
 * The start command: runs MainActivity in Robolectric on a folder of audio files, prints what the
 * screen shows and saves a screenshot.
 *
 *     mvn -q test -Dtest=Start [-Dmusic=/path/to/folder] [-Dscreenshot=screen.png]
 *
 * The folder's .mp3/.wav files are copied to the external storage's Music folder and scanned
 * into the media store; without -Dmusic a few tagged silent files are written there instead.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Start {
	@Test
	public void start() throws Exception {
		String music = System.getProperty("music");
		File library;
		if (music == null) {
			library = Host.writeLibrary();
		} else {
			library = new File(Environment.getExternalStorageDirectory(), "Music");
			copy(new File(music), library);
		}
		System.out.println("Scanned " + Host.scan(library) + " files from " + (music == null ? "the sample" : music));
		Host.startService();

		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		View screen = activity.getWindow().getDecorView();
		// Artwork loads on Picasso's threads and comes back through the main looper.
		for (int i = 0; i < 10; i++) {
			// Sleeping gives background threads real time, and idleFor then moves the paused main
			// looper's clock 100 ms ahead and runs what has come due; ten rounds give about one
			// second of each.
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}

		System.out.println("Title: " + activity.getSupportActionBar().getTitle());
		ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
		StringBuilder tabs = new StringBuilder("Tabs:");
		// The current page's title is wrapped in brackets, so with three pages where the second is
		// current the line reads "Tabs: A [B] C".
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			tabs.append(i == pager.getCurrentItem() ? " [" : " ").append(pager.getAdapter().getPageTitle(i))
					.append(i == pager.getCurrentItem() ? "]" : "");
		}
		System.out.println(tabs);
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			// Pages sit side by side in the pager, so only the page whose left edge equals the
			// scroll offset is on screen, and only that page's rows are printed.
			if (page.getLeft() == pager.getScrollX()) {
				AbsListView list = (AbsListView) page.findViewById(R.id.songslist);
				// Only rows that exist as child views are printed, so rows of a long list that
				// were never laid out don't appear.
				for (int row = 0; row < list.getChildCount(); row++) {
					System.out.println("  " + texts(list.getChildAt(row), new StringBuilder()));
				}
			}
		}

		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// Without the screenshot property the file goes to target/screen.png, resolved against the
		// working directory.
		File png = new File(System.getProperty("screenshot", "target/screen.png")).getAbsoluteFile();
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: " + png);
		activity.finish();
	}

	/**
	 * Recurses through folders, mirroring them under the target, and copies only files whose
	 * lowercased name ends in .mp3 or .wav, replacing existing ones; a target folder is created
	 * only when a matching file needs it.
	 */
	private static void copy(File from, File to) throws Exception {
		if (from.isDirectory()) {
			for (File file : from.listFiles()) {
				copy(file, new File(to, file.getName()));
			}
		} else if (from.getName().toLowerCase().matches(".*\\.(mp3|wav)")) {
			to.getParentFile().mkdirs();
			Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	/**
	 * Depth-first, this appends the non-empty text of each visible TextView, joined by " | ". A
	 * row holding a title view and an artist view gives "Song | Artist".
	 */
	private static StringBuilder texts(View view, StringBuilder out) {
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE
				&& ((TextView) view).getText().length() > 0) {
			out.append(out.length() > 0 ? " | " : "").append(((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
		return out;
	}
}
