/*
 * Drives the settings screens, the equalizer and the song editor through taps and dialog picks
 * under Robolectric. It then checks the stored preferences, restarted activities, audio effects
 * and media store rows that result. Small helpers find the shown page's list, tap rows and go
 * back, idling the main looper after each step, and pick dialog entries, so each test reads as a
 * path through the screens. The equalizer test swaps in RangedEqualizer, which gives the effect a
 * level range and flat bands and records the last equalizer built and its session.
 */
package us.lanlelin.winmusicmusicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static us.lanlelin.winmusicmusicplayer.Host.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.media.audiofx.Equalizer;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.util.TypedValue;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEqualizer;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;

import us.lanlelin.winmusicmusicplayer.activities.AudioEffects;
import us.lanlelin.winmusicmusicplayer.activities.EditInfoActivity;
import us.lanlelin.winmusicmusicplayer.activities.EqualizerActivity;
import us.lanlelin.winmusicmusicplayer.activities.SettingsActivity;
import us.lanlelin.winmusicmusicplayer.helpers.MusicUtils;
import us.lanlelin.winmusicmusicplayer.helpers.Settings2;

/** The settings pages, the equalizer and the song editor, driven as a person would. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

	/**
	 * A device's band level range, -15 to +15 dB, and flat bands, which the default shadow lacks;
	 * keeps the last equalizer made and its session, which the shadow does not record on SDK 35.
	 */
	@Implements(Equalizer.class)
	public static class RangedEqualizer extends ShadowEqualizer {
		/**
		 * The last Equalizer constructed and the audio session it was given, set by the
		 * constructor below for tests to inspect.
		 */
		static Equalizer made;
		static int session;
		/**
		 * The real Equalizer this shadow is attached to.
		 */
		@RealObject
		private Equalizer equalizer;

		/**
		 * Records the object and session first, then runs the real constructor with the same
		 * arguments so the effect is built as usual.
		 */
		@Implementation
		protected void __constructor__(int priority, int audioSession) {
			made = equalizer;
			session = audioSession;
			Shadow.invokeConstructor(Equalizer.class, equalizer, ClassParameter.from(int.class, priority),
					ClassParameter.from(int.class, audioSession));
		}

		/**
		 * Answers the two parameter queries the default shadow lacks and leaves the rest to it.
		 * The id is read from a duplicate so the caller's buffer keeps its position and order.
		 * Levels are in millibels, so -1500 to 1500 is the -15 to +15 dB range, and each band
		 * reads 0.
		 */
		@Override
		protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
			int param = parameter.duplicate().order(ByteOrder.nativeOrder()).getInt(0);
			if (param == Equalizer.PARAM_LEVEL_RANGE) {
				return shorts(-1500, 1500);
			}
			return param == Equalizer.PARAM_BAND_LEVEL ? shorts(0) : super.getDefaultParameter(parameter);
		}

		/**
		 * Packs the values as native-order shorts, two bytes each, and returns a fresh buffer over
		 * the bytes at position 0, since the puts left the writing buffer at its end.
		 */
		private static Optional<ByteBuffer> shorts(int... values) {
			ByteBuffer buffer = ByteBuffer.allocate(2 * values.length).order(ByteOrder.nativeOrder());
			for (int value : values) {
				buffer.putShort((short) value);
			}
			return Optional.of(ByteBuffer.wrap(buffer.array()));
		}
	}

	/**
	 * Creates, starts and resumes a settings activity, which opens on the index page.
	 */
	private static SettingsActivity settings() {
		return Robolectric.buildActivity(SettingsActivity.class).setup().get();
	}

	/** The list of the index or of the page shown. */
	private static ListView list(SettingsActivity activity) {
		// The index is a ListFragment; any other page's view is itself a ListView, so it is cast.
		Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.container);
		return shown instanceof ListFragment ? ((ListFragment) shown).getListView() : (ListView) shown.getView();
	}

	/**
	 * Clicks by position with the row's child view, which matches the row only while the list
	 * shows from its first item; idles so the resulting page or dialog is in place.
	 */
	private static void tap(SettingsActivity activity, int row) {
		ListView list = list(activity);
		list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
		Host.idle();
	}

	/** Taps the page's row in the index, then the row of the page. */
	private static void tap(SettingsActivity activity, int page, String title, int row) {
		// The title check confirms the right page opened before its row is tapped.
		tap(activity, page);
		assertEquals(title, activity.getTitle().toString());
		tap(activity, row);
	}

	private static void back(SettingsActivity activity) {
		activity.onBackPressed();
		Host.idle();
	}

	/** Picks an entry in the dialog of a list preference. */
	private static void pick(int entry) {
		// Uses the newest dialog, so it must follow the tap that opened it.
		ListView entries = ShadowAlertDialog.getLatestAlertDialog().getListView();
		entries.performItemClick(entries.getChildAt(entry), entry, entry);
		Host.idle();
	}

	private static boolean isLight(Activity activity) {
		TypedValue value = new TypedValue();
		// Resolves isLightTheme in the activity's current theme; a nonzero value means light.
		activity.getTheme().resolveAttribute(R.attr.isLightTheme, value, true);
		return value.data != 0;
	}

	@Test
	public void everyPageOpensFromTheIndexAndKeepsWhatIsTapped() throws Exception {
		SettingsActivity activity = settings();
		assertEquals("Settings", activity.getTitle().toString());
		// The index has nine pages, tapped below as rows 0 to 8 in order.
		assertEquals(9, list(activity).getCount());

		tap(activity, 0, "Theme", 2);
		assertFalse(Settings2.isSolidActionBar());
		back(activity);
		assertEquals("Settings", activity.getTitle().toString());
		tap(activity, 1, "Display", 3);
		assertTrue(Settings2.isShowDivider());
		back(activity);
		tap(activity, 2, "Album art", 0);
		assertFalse(Settings2.isLoadAlbumArt());
		back(activity);
		// Audio's row 1 switches stop after each song. Its row 0 opens the Audio focus subpage,
		// whose row 0 switches pause on phone calls, so two backs lead to the index.
		tap(activity, 3, "Audio", 1);
		assertTrue(Settings2.isStopAfterEachSong());
		tap(activity, 0);
		assertEquals("Audio focus", activity.getTitle().toString());
		tap(activity, 0);
		assertFalse(Settings2.isPauseOnPhoneCall());
		back(activity);
		back(activity);
		tap(activity, 4, "Gestures", 0);
		// Entry 5 of the gesture dialog becomes the value getSlideDirection(0) returns.
		pick(5);
		assertEquals(5, Settings2.getSlideDirection(0));
		back(activity);
		tap(activity, 5, "Headset and Bluetooth", 0);
		assertFalse(Settings2.isObeyHeadset());
		back(activity);
		tap(activity, 6, "Look and feel", 1);
		assertTrue(Settings2.isKeepScreenOn());
		back(activity);
		tap(activity, 7, "Scrobbling", 0);
		assertTrue(Settings2.isScrobbleDroid());
		back(activity);

		// About's row 2 opens the licences dialog, a WebView loading licenses.html; opening that
		// asset shows the file is in the app, since open throws when it is missing.
		tap(activity, 8, "About", 2);
		AlertDialog licences = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(licences.isShowing());
		WebView page = (WebView) shadowOf(licences).getView();
		assertEquals("file:///android_asset/licenses.html", shadowOf(page).getLastLoadedUrl());
		app().getAssets().open("licenses.html").close();
		// Row 3 of About shows the thanks dialog.
		tap(activity, 3);
		assertEquals("Special Thanks:-", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	/** Chooses a base theme on the Theme page; the activity restarts with its own intent. */
	private static SettingsActivity chooseBaseTheme(SettingsActivity activity, int theme) {
		// Row 0 of the Theme page opens the base theme list.
		tap(activity, 0, "Theme", 0);
		pick(theme);
		assertTrue(activity.isFinishing());
		// The activity asked to start itself again; Robolectric only records that, so the new
		// activity is built from the recorded intent.
		Intent restart = shadowOf(activity).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), restart.getComponent().getClassName());
		return Robolectric.buildActivity(SettingsActivity.class, restart).setup().get();
	}

	@Test
	public void aBaseThemeChangeRestartsSettingsInThatTheme() {
		SettingsActivity activity = settings();
		// Settings open light; entry 1 gives the dark theme and entry 0 returns to light, each
		// after a restart.
		assertTrue(isLight(activity));
		SettingsActivity dark = chooseBaseTheme(activity, 1);
		assertFalse(isLight(dark));
		assertEquals("Settings", dark.getTitle().toString());
		assertTrue(isLight(chooseBaseTheme(dark, 0)));
	}

	@Test
	@Config(shadows = RangedEqualizer.class)
	public void theEqualizerSwitchAndBandsReachThePlayingSession() throws Exception {
		// A track must be playing so the session the screen attaches to can be compared with the
		// service's.
		Host.scan(Host.writeLibrary());
		Host.startService();
		long[] songs = MusicUtils.getSongIdsSorted(app(), "title_key");
		app().sendBroadcast(new Intent("MusicService.PLAY_ALL").putExtra("id", songs[0]));
		Host.idle();
		ActivityController<EqualizerActivity> controller = Robolectric.buildActivity(EqualizerActivity.class).setup();
		EqualizerActivity activity = controller.get();
		assertTrue(MusicUtils.isPlaying());
		// The effect the screen made, and the session it was built on, which must match the
		// service's.
		Equalizer equalizer = RangedEqualizer.made;
		assertEquals(MusicUtils.musicService.getAudioSessionId(), RangedEqualizer.session);

		CompoundButton toggle = (CompoundButton) activity.findViewById(R.id.equalizer_switch);
		// The switch and the effect start off; a click stores the state in the equalizer
		// preferences and enables the effect.
		assertFalse(toggle.isChecked());
		assertFalse(equalizer.getEnabled());
		toggle.performClick();
		assertTrue(app().getSharedPreferences("equalizer", 0).getBoolean("equalizer", false));
		assertTrue(equalizer.getEnabled());

		LinearLayout bands = (LinearLayout) activity.findViewById(R.id.bands);
		// Each band adds two children, with its SeekBar second, so child 3 is the second band's
		// bar.
		assertEquals(2 * equalizer.getNumberOfBands(), bands.getChildCount());
		SeekBar second = (SeekBar) bands.getChildAt(3);
		// The bar spans the 3000 millibels from -1500 to 1500 and sits at 1500 for a flat band at
		// 0; progress 2100 therefore sets 2100 - 1500 = 600.
		assertEquals(3000, second.getMax());
		assertEquals(1500, second.getProgress());
		second.setProgress(2100);
		assertEquals(600, equalizer.getBandLevel((short) 1));
		controller.destroy();

		// Effects built again, as for a new session, release the old ones.
		AudioEffects effects = new AudioEffects(app(), RangedEqualizer.session, true);
		// Reinitializing with the same session builds new effects and releases the old equalizer,
		// so getEnabled on it throws IllegalStateException.
		Equalizer old = effects.getEqualizer();
		effects.reinitialize(RangedEqualizer.session, true);
		assertThrows(IllegalStateException.class, old::getEnabled);
	}

	private static EditInfoActivity editor(long id) {
		// The editor opens on the song whose id is passed as the id extra.
		Intent intent = new Intent(app(), EditInfoActivity.class).putExtra("id", id);
		return Robolectric.buildActivity(EditInfoActivity.class, intent).setup().get();
	}

	@Test
	public void anEditLandsInTheSongsRow() throws Exception {
		Host.scan(Host.writeLibrary());
		// Index 2 by title is Charlie.
		long id = MusicUtils.getSongIdsSorted(app(), "title_key")[2];
		EditInfoActivity activity = editor(id);
		EditText title = (EditText) activity.findViewById(R.id.edit_title);
		assertEquals("Charlie", title.getText().toString());
		title.setText("Charlie's Tune");
		((EditText) activity.findViewById(R.id.edit_artist)).setText("Artist C");
		((EditText) activity.findViewById(R.id.edit_album)).setText("Album Three");
		// Saving finishes the editor, and its first broadcast is MusicService.REFRESH.
		activity.findViewById(R.id.save).performClick();
		assertTrue(activity.isFinishing());
		assertEquals("MusicService.REFRESH", shadowOf(app()).getBroadcastIntents().get(0).getAction());

		// Reads the song's row back from the media store to confirm the three edited fields were
		// written.
		Cursor row = app().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] { "title", "artist", "album" }, "_id = ?", new String[] { String.valueOf(id) }, null);
		assertTrue(row.moveToFirst());
		assertEquals("Charlie's Tune|Artist C|Album Three", row.getString(0) + "|" + row.getString(1) + "|" + row.getString(2));
		row.close();
	}
}
