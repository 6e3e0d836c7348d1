/*
 * Keeps a queue of media-store song ids, an index into it, and the MediaPlayer state for the track
 * at that index. These change in response to broadcasts, startService intents and binder calls.
 * Queue edits (open, insert, removeAt, move) keep position on the same song unless that song is
 * removed, and reach openCurrent when the current song changes. openCurrent reads the row with
 * readTrack, prepares the player, then calls play or clears playing. Every change goes through
 * notifyChange, which broadcasts it, refreshes the notification and updates the three widget
 * providers. The call, headset and audio-focus listeners each resume playback only after a pause
 * they flagged themselves.
 */
package us.lanlelin.winmusicmusicplayer;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import us.lanlelin.winmusicmusicplayer.QueueAdapter.ScrobbleBroadcaster;
import us.lanlelin.winmusicmusicplayer.QueueAdapter.TrackExtras;
import us.lanlelin.winmusicmusicplayer.activities.AudioEffects;
import us.lanlelin.winmusicmusicplayer.database.AlbumHistoryHelper;
import us.lanlelin.winmusicmusicplayer.database.FavouritesHelper;
import us.lanlelin.winmusicmusicplayer.helpers.AppUtils;
import us.lanlelin.winmusicmusicplayer.helpers.MusicUtils;
import us.lanlelin.winmusicmusicplayer.helpers.Settings2;
import us.lanlelin.winmusicmusicplayer.notification.NotificationController;
import us.lanlelin.winmusicmusicplayer.receiver.buttonIntentReceiver;
import us.lanlelin.winmusicmusicplayer.widgets.AppWidgetLarge;
import us.lanlelin.winmusicmusicplayer.widgets.AppWidgetLargeAlternate;
import us.lanlelin.winmusicmusicplayer.widgets.AppWidgetSmall;

/**
 * Plays a queue of media-store song ids through one MediaPlayer. Commands arrive as
 * "MusicService.*" broadcasts, as startService intents from the widgets, and over the
 * IMusicService binder; changes go out as the META_CHANGED, PLAYSTATE_CHANGED, QUEUE_CHANGED,
 * MODE_CHANGED, REFRESH and META_CHANGED_RECENT broadcasts.
 */
public class MusicService extends Service implements MediaPlayer.OnCompletionListener,
		AudioManager.OnAudioFocusChangeListener {
	private static final String TAG = "MusicService";
	/** Tint of the large alternate widget's active repeat and shuffle icons. */
	public static int accentColor = 0xFF1E88E5;

	/**
	 * onCreate registers each name with the "MusicService." prefix, and handleCommand strips that
	 * prefix off again to pick a branch.
	 */
	private static final String[] COMMANDS = { "PLAY_TRACK", "QUEUE_TRACK", "PLAY_ALBUM",
			"QUEUE_ALBUM", "PLAY_ARTIST", "QUEUE_ARTIST", "PLAY_GENRE", "QUEUE_GENRE",
			"PLAY_PLAYLIST", "QUEUE_PLAYLIST", "PLAY_ALL", "PLAY_FOLDER", "QUEUE_FOLDER",
			"DELETE_SONGS", "TOGGLEPLAYPAUSE", "PLAY", "PAUSE", "NEXT", "PREV", "STOP",
			"SHUFFLE_ALL", "REPEAT", "CMDAPPWIDUPDATE_SMALL", "CMDAPPWIDUPDATE_LARGE",
			"CMDAPPWIDUPDATE_LARGE_ALTERNATE" };

	private final List<Long> queue = new ArrayList<Long>();
	/**
	 * -1 means there is no current track; any other value indexes queue.
	 */
	private int position = -1;
	/**
	 * repeatMode: 0 is off, 1 wraps the whole queue (next, previous), 2 replays the current track
	 * (onCompletion). shuffleMode is 0 or 1.
	 */
	private int repeatMode, shuffleMode;
	private MediaPlayer player;
	/**
	 * prepared is set only after a successful prepare in openCurrent; play and seek do nothing to
	 * the player until it is set.
	 */
	private boolean prepared, playing;
	/**
	 * Each pausedBy flag records which listener caused the pause, and play clears all three. The
	 * sleep timer sets stopAtSongEnd, and onCompletion clears it.
	 */
	private boolean pausedByCall, pausedByFocus, pausedByDisconnect, stopAtSongEnd;
	private int volume = 100;
	private String songSortOrder;
	private String externalPath;
	private String title, artist, album, path, artUri;
	private long audioId = -1, albumId = -1, artistId = -1, duration;
	/**
	 * The art URI whose bitmap is held in albumArt, so that getAlbumArt decodes each URI only
	 * once.
	 */
	private String loadedArtUri;
	private Bitmap albumArt;
	private AudioEffects effects;
	private NotificationController notification;
	private boolean notificationShown;
	private AudioManager audioManager;
	private final Handler handler = new Handler();
	private final Random random = new Random();
	private final IBinder binder = new ServiceStub();

	private final Runnable sleepTimer = new Runnable() {
		@Override
		public void run() {
			// With "let song complete" the current song ends first.
			if (Settings2.getBoolean("sleep_timer_complete", false) && playing) {
				// onCompletion then stops playback instead of moving to the next track.
				stopAtSongEnd = true;
			} else {
				pause();
			}
		}
	};

	private final BroadcastReceiver commandReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			handleCommand(intent);
		}
	};

	private final BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// ACTION_AUDIO_BECOMING_NOISY arrives when audio output is about to move back to the
			// speaker, such as when headphones are pulled out.
			if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
				if (playing && Settings2.isPauseOnDisconnect()) {
					pause();
					pausedByDisconnect = true;
				}
			} else if (intent.getIntExtra("state", 0) == 1 && pausedByDisconnect
					&& Settings2.isResumeOnConnect()) {
				play();
			}
		}
	};

	private final PhoneStateListener phoneListener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String number) {
			// Ringing and off-hook both count as a call.
			if (state != TelephonyManager.CALL_STATE_IDLE) {
				if (playing && Settings2.isPauseOnPhoneCall()) {
					pause();
					pausedByCall = true;
				}
			} else if (pausedByCall) {
				// The flag is cleared before play, so a later idle report does not resume again.
				pausedByCall = false;
				if (Settings2.isResumeAfterPhoneCall()) {
					play();
				}
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		Settings2.init(this);
		songSortOrder = Settings2.getSongSortOrder();
		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		notification = new NotificationController(this);
		player = new MediaPlayer();
		// A partial wake lock keeps the CPU running during playback with the screen off.
		player.setWakeMode(this, PowerManager.PARTIAL_WAKE_LOCK);
		player.setOnCompletionListener(this);

		IntentFilter filter = new IntentFilter();
		for (String command : COMMANDS) {
			filter.addAction("MusicService." + command);
		}
		registerReceiver(commandReceiver, filter);
		IntentFilter headset = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
		headset.addAction(Intent.ACTION_HEADSET_PLUG);
		registerReceiver(headsetReceiver, headset);
		audioManager.registerMediaButtonEventReceiver(new ComponentName(this,
				buttonIntentReceiver.class));
		((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(phoneListener,
				PhoneStateListener.LISTEN_CALL_STATE);
		// scrobble fills this intent and sends it when isScrobbleDroid is set.
		TrackExtras.intent = new Intent("net.jjc1138.android.scrobbler.action.MUSIC_STATUS");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && intent.getAction() != null) {
			handleCommand(intent);
		}
		// The system may restart a sticky service with a null intent, which is why onStartCommand
		// checks the intent and its action first.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		// Undoes the registrations made in onCreate, then releases the player, which is not used
		// again.
		handler.removeCallbacks(sleepTimer);
		unregisterReceiver(commandReceiver);
		unregisterReceiver(headsetReceiver);
		((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(phoneListener,
				PhoneStateListener.LISTEN_NONE);
		audioManager.abandonAudioFocus(this);
		player.release();
		super.onDestroy();
	}

	/** One handler for the broadcasts and for the widgets' startService intents. */
	private void handleCommand(Intent intent) {
		// The action must start with "MusicService."; for example "MusicService.NEXT" yields
		// "NEXT". An unknown name matches no branch and is ignored.
		String command = intent.getAction().substring("MusicService.".length());
		long id = intent.getLongExtra("id", -1);
		// For the queue commands, pos is the playNext flag that enqueue reads, where 1 inserts
		// after the current track. For the play commands it is the start index.
		int pos = intent.getIntExtra("pos", 0);
		String sort = Settings2.getSongSortOrder();
		if ("PLAY_TRACK".equals(command)) {
			open(new long[] { id }, 0);
		} else if ("QUEUE_TRACK".equals(command)) {
			enqueue(new long[] { id }, pos);
		} else if ("PLAY_ALBUM".equals(command)) {
			open(MusicUtils.getSongIdsByAlbum(this, id, sort), pos);
		} else if ("QUEUE_ALBUM".equals(command)) {
			enqueue(MusicUtils.getSongIdsByAlbum(this, id, sort), pos);
		} else if ("PLAY_ARTIST".equals(command)) {
			open(MusicUtils.getSongIdsByArtist(this, id, sort), pos);
		} else if ("QUEUE_ARTIST".equals(command)) {
			enqueue(MusicUtils.getSongIdsByArtist(this, id, sort), pos);
		} else if ("PLAY_GENRE".equals(command)) {
			open(MusicUtils.getSongIdsByGenre(this, id, sort), pos);
		} else if ("QUEUE_GENRE".equals(command)) {
			enqueue(MusicUtils.getSongIdsByGenre(this, id, sort), pos);
		} else if ("PLAY_PLAYLIST".equals(command)) {
			open(MusicUtils.getSongIdsByPlaylist(this, id, sort), pos);
		} else if ("QUEUE_PLAYLIST".equals(command)) {
			enqueue(MusicUtils.getSongIdsByPlaylist(this, id, sort), pos);
		} else if ("PLAY_ALL".equals(command)) {
			// Unlike the other branches, this one sorts by the songSortOrder field, which
			// setSongSortOrder sets, not by the order just read from Settings2.
			long[] all = MusicUtils.getSongIdsSorted(this, songSortOrder);
			// The Songs tab sends the tapped row's index and id; the id wins if the two differ.
			int at = indexOf(all, intent.getLongExtra("id", -1));
			open(all, at >= 0 ? at : pos);
		} else if ("PLAY_FOLDER".equals(command) || "QUEUE_FOLDER".equals(command)) {
			long[] ids = MusicUtils.getSongIdsByPathPrefix(this,
					intent.getStringExtra("parentpath"));
			// A null result is treated as an empty folder; open then stops playback and clears
			// position.
			if (ids == null) {
				ids = new long[0];
			}
			if ("QUEUE_FOLDER".equals(command)) {
				enqueue(ids, intent.getIntExtra("queuepos", 0));
			} else {
				int at = indexOf(ids, MusicUtils.getSongIdByPath(this,
						intent.getStringExtra("filepath")));
				// If the tapped file is not among the folder's songs, indexOf gives -1 and
				// playback starts at the first song.
				open(ids, Math.max(at, 0));
			}
		} else if ("DELETE_SONGS".equals(command)) {
			deleteSongs(intent.getStringExtra("ids"));
		} else if ("TOGGLEPLAYPAUSE".equals(command)) {
			if (playing) {
				pause();
			} else {
				play();
			}
		} else if ("PLAY".equals(command)) {
			play();
		} else if ("PAUSE".equals(command)) {
			pause();
		} else if ("NEXT".equals(command)) {
			next(true);
		} else if ("PREV".equals(command)) {
			previous();
		} else if ("STOP".equals(command)) {
			// A pause first, which the scrobblers hear of.
			pause();
			stop();
		} else if ("SHUFFLE_ALL".equals(command)) {
			// Flips between 0 and 1.
			setShuffleMode(1 - shuffleMode);
		} else if ("REPEAT".equals(command)) {
			// Cycles 0 → 1 → 2 → 0.
			setRepeatMode((repeatMode + 1) % 3);
		} else if ("CMDAPPWIDUPDATE_SMALL".equals(command)) {
			AppWidgetSmall.getInstance().pushUpdate(this, intent.getIntArrayExtra("appWidgetIds"));
		} else if ("CMDAPPWIDUPDATE_LARGE".equals(command)) {
			AppWidgetLarge.getInstance().pushUpdate(this, intent.getIntArrayExtra("appWidgetIds"));
		} else if ("CMDAPPWIDUPDATE_LARGE_ALTERNATE".equals(command)) {
			AppWidgetLargeAlternate.getInstance().pushUpdate(this, intent.getIntArrayExtra("appWidgetIds"));
		}
	}

	/**
	 * Linear search; returns the first match, or -1 when absent.
	 */
	private static int indexOf(long[] ids, long id) {
		for (int i = 0; i < ids.length; i++) {
			if (ids[i] == id) {
				return i;
			}
		}
		return -1;
	}

	/** Replaces the queue and plays from the given index. */
	private void open(long[] ids, int at) {
		// Clearing externalPath makes openCurrent look the new ids up in the media store again.
		queue.clear();
		for (long id : ids) {
			queue.add(id);
		}
		externalPath = null;
		notifyChange("MusicService.QUEUE_CHANGED");
		if (queue.isEmpty()) {
			stop();
			position = -1;
			return;
		}
		// Clamps the start index into range, e.g. at 7 with five ids gives 4, and at -1 gives 0.
		position = Math.min(Math.max(at, 0), queue.size() - 1);
		openCurrent(true);
	}

	/** Inserts after the current track when playNext is 1, otherwise appends. */
	private void enqueue(long[] ids, int playNext) {
		// With playNext 1 and position 2, the ids go in at index 3; otherwise, or when nothing is
		// current, they go at the end.
		int at = playNext == 1 && position >= 0 ? position + 1 : queue.size();
		insert(ids, at);
	}

	private void insert(long[] ids, int at) {
		// Out-of-range indexes are pulled into 0..size; at equal to size appends.
		at = Math.min(Math.max(at, 0), queue.size());
		for (int i = 0; i < ids.length; i++) {
			queue.add(at + i, ids[i]);
		}
		// Inserting at or before the current index pushes the current song right. With position 3
		// and two ids inserted at 3, position becomes 5.
		if (position >= at && position >= 0) {
			position += ids.length;
		}
		notifyChange("MusicService.QUEUE_CHANGED");
		// Ids added to an idle queue make the first entry current; it is loaded but not started.
		if (position < 0 && !queue.isEmpty()) {
			position = 0;
			openCurrent(false);
		}
	}

	private void removeAt(int index) {
		// Out-of-range indexes are ignored.
		if (index < 0 || index >= queue.size()) {
			return;
		}
		queue.remove(index);
		// A removal before the current song shifts its index down by one.
		if (index < position) {
			position--;
			notifyChange("MusicService.QUEUE_CHANGED");
		} else if (index == position) {
			notifyChange("MusicService.QUEUE_CHANGED");
			if (queue.isEmpty()) {
				stop();
				position = -1;
				clearTrack();
			} else {
				// The track that took the removed one's place plays on in its stead.
				position = Math.min(index, queue.size() - 1);
				// Keeps the play or pause state. Removing the last of three entries while it is
				// current moves position to 1.
				openCurrent(playing);
			}
		} else {
			notifyChange("MusicService.QUEUE_CHANGED");
		}
	}

	private void move(int from, int to) {
		if (from < 0 || from >= queue.size() || to < 0 || to >= queue.size()) {
			return;
		}
		// After the move, position keeps pointing at the same song. With position 2, moving 0 → 4
		// gives 1, and moving 4 → 0 gives 3.
		long id = queue.remove(from);
		queue.add(to, id);
		if (position == from) {
			position = to;
		} else if (from < position && to >= position) {
			position--;
		} else if (from > position && to <= position) {
			position++;
		}
		notifyChange("MusicService.QUEUE_CHANGED");
	}

	/** Drops the deleted songs' rows from the media store and from the queue. */
	private void deleteSongs(String where) {
		// The id playing before the deletion, used to tell whether the current track changed.
		long current = audioId;
		Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Audio.Media._ID }, where, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				long id = cursor.getLong(0);
				// Walks backwards so removeAt's index shifts do not skip later duplicates of the
				// same id.
				for (int i = queue.size() - 1; i >= 0; i--) {
					if (queue.get(i) == id) {
						removeAt(i);
					}
				}
			}
			cursor.close();
		}
		// The rows are deleted only after the query, which needs them present to find which ids to
		// drop.
		getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, where, null);
		if (current != audioId) {
			notifyChange("MusicService.META_CHANGED");
		}
		notifyChange("MusicService.REFRESH");
	}

	/**
	 * Resets the track fields to "no track" (ids -1, strings null, duration 0) and announces it.
	 */
	private void clearTrack() {
		audioId = albumId = artistId = -1;
		title = artist = album = path = artUri = null;
		duration = 0;
		notifyChange("MusicService.META_CHANGED");
	}

	/** Loads the track at the current position into the player, and starts it if asked. */
	private void openCurrent(boolean start) {
		// reset returns the player to idle, so a new data source can be set; prepared stays false
		// until prepare succeeds.
		player.reset();
		prepared = false;
		// When externalPath is set, openPath has already filled the track fields, and the queue
		// holds only a placeholder.
		if (externalPath == null && !readTrack(queue.get(position))) {
			// A queued id without a row (a deleted song) is dropped.
			removeAt(position);
			// removeAt then opens whatever now sits at that index, so a run of missing rows is
			// dropped one after another.
			return;
		}
		try {
			player.setDataSource(path);
			// prepare is synchronous, so the player's duration can be read right after.
			player.prepare();
			prepared = true;
			duration = player.getDuration();
		} catch (Exception e) {
			Log.e(TAG, "Cannot open " + path, e);
		}
		// Only media-store tracks go into the recent albums.
		if (externalPath == null) {
			addToHistory();
		}
		// The new track's state changes first, so that META_CHANGED carries the state that follows.
		if (start) {
			play();
		} else if (playing) {
			playing = false;
			notifyChange("MusicService.PLAYSTATE_CHANGED");
		}
		notifyChange("MusicService.META_CHANGED");
	}

	/**
	 * Returns false for a null cursor or a missing row and leaves the track fields as they were.
	 * Otherwise it fills them and builds artUri by appending albumId to the album-art URI.
	 */
	private boolean readTrack(long id) {
		Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] { "title", "artist", "album", "album_id", "artist_id", "_data",
						"duration" }, "_id = ?", new String[] { String.valueOf(id) }, null);
		if (cursor == null) {
			return false;
		}
		boolean found = cursor.moveToFirst();
		if (found) {
			audioId = id;
			title = cursor.getString(0);
			artist = cursor.getString(1);
			album = cursor.getString(2);
			albumId = cursor.getLong(3);
			artistId = cursor.getLong(4);
			path = cursor.getString(5);
			duration = cursor.getLong(6);
			artUri = ContentUris.withAppendedId(
					Uri.parse("content://media/external/audio/albumart"), albumId).toString();
		}
		cursor.close();
		return found;
	}

	/** A path or URI from another app: its media-store song if it has one, else the file itself. */
	private void openPath(String source, boolean start) {
		// Media-store content URIs carry the id as their last segment; for any other source the id
		// is looked up by file path.
		long id = source.startsWith("content://media/") ? ContentUris.parseId(Uri.parse(source))
				: MusicUtils.getSongIdByPath(this, source);
		if (id > 0) {
			open(new long[] { id }, 0);
			// open always starts playback, so it is paused again when autoplay was not asked for.
			if (!start) {
				pause();
			}
			return;
		}
		queue.clear();
		// -1 is a placeholder entry; with externalPath set, openCurrent never looks it up.
		queue.add(-1L);
		position = 0;
		externalPath = path = source;
		audioId = albumId = artistId = -1;
		// The title falls back to the file name taken from the URI's path.
		title = new File(Uri.parse(source).getPath()).getName();
		artist = album = artUri = null;
		notifyChange("MusicService.QUEUE_CHANGED");
		openCurrent(start);
	}

	/** The album of each track that starts goes to the top of the recent albums. */
	private void addToHistory() {
		// Delete-then-insert keeps one row per album, and the new timestamp puts it at the top.
		// String.valueOf stores a null artist or album as the text "null".
		ContentValues values = new ContentValues();
		values.put(AlbumHistoryHelper.COL_1, albumId);
		// Recents reads itemname back as the entry's artist, and artistname as the album.
		values.put(AlbumHistoryHelper.COL_2, String.valueOf(artist));
		values.put(AlbumHistoryHelper.COL_3, String.valueOf(album));
		values.put(AlbumHistoryHelper.COL_4, String.valueOf(MusicUtils.getAlbumSongCount(this, albumId)));
		values.put(AlbumHistoryHelper.COL_5, MusicUtils.getAlbumMinYear(this, albumId));
		values.put(AlbumHistoryHelper.COL_6, System.currentTimeMillis());
		android.database.sqlite.SQLiteDatabase db = AlbumHistoryHelper.getInstance(this)
				.getWritableDatabase();
		db.delete(AlbumHistoryHelper.TABLE_NAME, AlbumHistoryHelper.COL_1 + " = ?",
				new String[] { String.valueOf(albumId) });
		db.insert(AlbumHistoryHelper.TABLE_NAME, null, values);
		notifyChange("MusicService.META_CHANGED_RECENT");
		// A favourite's play count rises each time it starts.
		if (isFavorite()) {
			saveFavourite();
		}
	}

	private void saveFavourite() {
		FavouritesHelper.getInstance(this).saveFavourite(audioId, title, album, artist, duration,
				albumId);
	}

	private boolean isFavorite() {
		// External files have audioId -1 and are never favourites.
		return audioId >= 0 && FavouritesHelper.getInstance(this).findFavourite(audioId) != null;
	}

	private void toggleFavorite() {
		if (isFavorite()) {
			FavouritesHelper.getInstance(this).removeFavourite(audioId);
		} else {
			saveFavourite();
		}
	}

	/**
	 * Without a current track there is nothing to play.
	 */
	private void play() {
		if (position < 0) {
			return;
		}
		// One reload is tried, such as after prepare failed; if the track still is not prepared,
		// play gives up.
		if (!prepared) {
			openCurrent(false);
		}
		if (!prepared) {
			return;
		}
		audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		// The effects object is built once, on the first play with the equalizer enabled, for the
		// player's audio session.
		if (effects == null && AppUtils.isEqualizerEnabled(this)) {
			effects = new AudioEffects(this, player.getAudioSessionId(), true);
		}
		player.start();
		// A position past zero after start means a paused track carried on; a fresh track at 0
		// counts as a start.
		boolean resumed = player.getCurrentPosition() > 0;
		playing = true;
		pausedByCall = pausedByFocus = pausedByDisconnect = false;
		scrobble(resumed ? ScrobbleBroadcaster.STATE_RESUME : ScrobbleBroadcaster.STATE_START);
		notifyChange("MusicService.PLAYSTATE_CHANGED");
	}

	private void pause() {
		// Does nothing when not playing, so no duplicate broadcast or pause scrobble goes out.
		if (playing) {
			player.pause();
			playing = false;
			scrobble(ScrobbleBroadcaster.STATE_PAUSE);
			notifyChange("MusicService.PLAYSTATE_CHANGED");
		}
	}

	/**
	 * Hides the notification and rewinds instead of releasing, so prepared stays true and play can
	 * restart from 0 without reopening.
	 */
	private void stop() {
		notification.hideNotification();
		notificationShown = false;
		if (playing) {
			player.pause();
		}
		if (prepared) {
			player.seekTo(0);
		}
		playing = false;
		notifyChange("MusicService.PLAYSTATE_CHANGED");
	}

	private void seek(int ms) {
		if (prepared) {
			player.seekTo(ms);
		}
	}

	/**
	 * Moves on one track. At the end of the queue with repeat off, a completed track stops the
	 * player, while a next asked for by the user wraps to the first track.
	 */
	private void next(boolean fromUser) {
		if (queue.isEmpty()) {
			return;
		}
		// Picks any index but the current one; the loop ends because size is over 1. With two
		// tracks at position 0 it always picks 1. Shuffle never reaches the end-of-queue case.
		if (shuffleMode == 1 && queue.size() > 1) {
			int at;
			do {
				at = random.nextInt(queue.size());
			} while (at == position);
			position = at;
		} else if (position + 1 < queue.size()) {
			position++;
		} else if (repeatMode == 1 || fromUser) {
			position = 0;
		} else {
			stop();
			return;
		}
		// Starts the new track if one was playing, or when the completion listener asked (fromUser
		// false). A user's next while paused only loads the track.
		openCurrent(playing || !fromUser);
	}

	private void previous() {
		if (queue.isEmpty()) {
			return;
		}
		// At the first track, repeat-all wraps to the last; otherwise the first track is reloaded.
		position = position > 0 ? position - 1 : repeatMode == 1 ? queue.size() - 1 : 0;
		openCurrent(playing);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// The complete scrobble goes out before the next track's start scrobble.
		scrobble(ScrobbleBroadcaster.STATE_COMPLETE);
		if (stopAtSongEnd || Settings2.isStopAfterEachSong()) {
			stopAtSongEnd = false;
			stop();
		} else if (repeatMode == 2) {
			// Replays without reopening, so no META_CHANGED or history entry follows.
			player.seekTo(0);
			player.start();
		} else {
			next(false);
		}
	}

	@Override
	public void onAudioFocusChange(int change) {
		// Only a transient loss sets pausedByFocus, so after a permanent loss a regained focus
		// does not resume playback.
		if (change == AudioManager.AUDIOFOCUS_LOSS || change == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
			if (playing && Settings2.isPauseOnFocusLost() && !Settings2.isIgnoreOtherApps()) {
				pause();
				pausedByFocus = change == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT;
			}
		} else if (change == AudioManager.AUDIOFOCUS_GAIN && pausedByFocus) {
			play();
		}
	}

	private void setShuffleMode(int mode) {
		shuffleMode = mode;
		notifyChange("MusicService.MODE_CHANGED");
	}

	private void setRepeatMode(int mode) {
		repeatMode = mode;
		notifyChange("MusicService.MODE_CHANGED");
	}

	/** Arms the sleep timer from what SleepTimerDialog stored. */
	private void startSleepTimer() {
		// due = start time + minutes × 60000. A 30-minute timer fires 1,800,000 ms after the
		// start, and a due time already past fires at once. Any earlier timer is removed first, so
		// only one is pending.
		long started = Settings2.getPreferences().getLong("sleep_timer_started", 0);
		long due = started + Settings2.getInt("sleep_timer", 0) * 60000L;
		handler.removeCallbacks(sleepTimer);
		stopAtSongEnd = false;
		handler.postDelayed(sleepTimer, Math.max(0, due - System.currentTimeMillis()));
	}

	private void scrobble(int state) {
		// Milliseconds truncated to seconds: 215,900 ms gives 215.
		int secs = (int) (duration / 1000);
		if (Settings2.isSimpleLastFm()) {
			ScrobbleBroadcaster.resetIntent();
			ScrobbleBroadcaster.putStateExtras(state, artist, album, title, secs, getPackageName());
			ScrobbleBroadcaster.sendBroadcast(this);
		}
		if (Settings2.isScrobbleDroid()) {
			// play and pause set playing before they call scrobble, so this flag already shows the
			// new state.
			TrackExtras.putTrackExtras(playing, artist, album, title, secs);
			sendBroadcast(TrackExtras.intent);
		}
	}

	private void notifyChange(String what) {
		Intent intent = new Intent(what);
		if ("MusicService.META_CHANGED".equals(what)) {
			// META_CHANGED carries the new audioId, and MODE_CHANGED both modes, so listeners need
			// not query the service.
			intent.putExtra("command", what);
			intent.putExtra("id", audioId);
		} else if ("MusicService.MODE_CHANGED".equals(what)) {
			intent.putExtra("repeat_mode", repeatMode);
			intent.putExtra("shuffle_mode", shuffleMode);
		}
		sendBroadcast(intent);
		// The notification comes with playback and stays, paused, until playback stops.
		if ((playing || notificationShown) && ("MusicService.META_CHANGED".equals(what)
				|| "MusicService.PLAYSTATE_CHANGED".equals(what))) {
			notificationShown = true;
			notification.showNotification(album, artist, title, getAlbumArt(), playing);
		}
		// The widget providers hear every kind of change, not only the metadata and play-state
		// ones.
		AppWidgetSmall.getInstance().onServiceAction(this, what);
		AppWidgetLarge.getInstance().onServiceAction(this, what);
		AppWidgetLargeAlternate.getInstance().onServiceAction(this, what);
	}

	public String getTrackName() {
		return title;
	}

	public String getArtistName() {
		return artist;
	}

	public String getAlbumName() {
		return album;
	}

	public String getAlbumArtUri() {
		return artUri;
	}

	/** The current album's art, or null when it has none; read once for each art URI. */
	public Bitmap getAlbumArt() {
		// A failed decode caches null, so the same URI is not retried.
		if (artUri != null && !artUri.equals(loadedArtUri)) {
			loadedArtUri = artUri;
			try {
				InputStream in = getContentResolver().openInputStream(Uri.parse(artUri));
				albumArt = BitmapFactory.decodeStream(in);
				in.close();
			} catch (Exception e) {
				albumArt = null;
			}
		}
		return artUri == null ? null : albumArt;
	}

	public boolean isPlaying() {
		return playing;
	}

	public int getRepeatMode() {
		return repeatMode;
	}

	public int getShuffleMode() {
		return shuffleMode;
	}

	/**
	 * Unboxes the queue into a new array.
	 */
	private long[] queueIds() {
		long[] ids = new long[queue.size()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = queue.get(i);
		}
		return ids;
	}

	/** The list a track screen shows, in the same order, from the ids it was opened with. */
	private long[] browseList(long albumId, long playlistId, long artistId, long genreId,
			long rawArtistId) {
		String sort = Settings2.getSongSortOrder();
		// The checks run in this order: playlist ids -1 and -2, then album, other playlists,
		// genre, artist, and otherwise all songs. A positive rawArtistId narrows an album to one
		// artist.
		if (playlistId == -1 || playlistId == -2) {
			return MusicUtils.getSongIdsByPlaylist(this, playlistId, sort);
		} else if (albumId >= 0) {
			return rawArtistId > 0 ? MusicUtils.getSongIdsByAlbumAndArtist(this, albumId,
					rawArtistId, sort) : MusicUtils.getSongIdsByAlbum(this, albumId, sort);
		} else if (playlistId >= 0) {
			return MusicUtils.getSongIdsByPlaylist(this, playlistId, sort);
		} else if (genreId >= 0) {
			return MusicUtils.getSongIdsByGenre(this, genreId, sort);
		} else if (artistId >= 0) {
			return MusicUtils.getSongIdsByArtist(this, artistId, sort);
		}
		return MusicUtils.getSongIdsSorted(this, sort);
	}

	/**
	 * Binder entry points; most forward to the outer class's methods of the same meaning.
	 */
	private final class ServiceStub extends IMusicService.MusicServiceStub {
		@Override
		public void openFile(String path) {
			openPath(path, false);
		}

		@Override
		public void openFileAndPlay(String path, boolean autoPlay) {
			openPath(path, autoPlay);
		}

		@Override
		public void play() {
			MusicService.this.play();
		}

		@Override
		public void pause() {
			MusicService.this.pause();
		}

		@Override
		public void next() {
			MusicService.this.next(true);
		}

		@Override
		public void enqueue(long[] ids, int position) {
			// Unlike the outer enqueue, this takes an absolute index, which insert clamps.
			insert(ids, position);
		}

		@Override
		public int getQueuePosition() {
			return position;
		}

		@Override
		public boolean isPlaying() {
			return playing;
		}

		@Override
		public boolean isPaused() {
			// Paused means a prepared track, not playing, and past its start. stop rewinds to 0,
			// so a stopped track is not paused.
			return !playing && prepared && player.getCurrentPosition() > 0;
		}

		@Override
		public long[] getQueueIds() {
			return queueIds();
		}

		@Override
		public void setQueue(long[] ids, int position) {
			open(ids, position);
		}

		@Override
		public void setRepeatMode(int mode) {
			MusicService.this.setRepeatMode(mode);
		}

		@Override
		public void setRepeatAll(boolean enabled) {
			MusicService.this.setRepeatMode(enabled ? 1 : 0);
		}

		@Override
		public void setShuffle(boolean enabled) {
			MusicService.this.setShuffleMode(enabled ? 1 : 0);
		}

		@Override
		public boolean isShuffling() {
			return shuffleMode == 1;
		}

		@Override
		public int getRepeatMode() {
			return repeatMode;
		}

		@Override
		public int getShuffleMode() {
			return shuffleMode;
		}

		@Override
		public void setShuffleMode(int mode) {
			MusicService.this.setShuffleMode(mode);
		}

		@Override
		public void removeQueueItem(int index) {
			removeAt(index);
		}

		@Override
		public void moveQueueItem(int from, int to) {
			move(from, to);
		}

		@Override
		public void setQueuePosition(int index) {
			// Out-of-range indexes are ignored; a valid one always starts playing.
			if (index >= 0 && index < queue.size()) {
				position = index;
				openCurrent(true);
			}
		}

		@Override
		public void stopService() {
			stop();
			// The service ends only after playback has been stopped and the notification hidden.
			stopSelf();
		}

		@Override
		public void seekTo(int position) {
			seek(position);
		}

		@Override
		public long getDuration() {
			return duration;
		}

		@Override
		public long getPosition() {
			// Unprepared players report 0.
			return prepared ? player.getCurrentPosition() : 0;
		}

		@Override
		public long getBufferedPosition() {
			// Local files are read whole.
			return duration;
		}

		@Override
		public String getCurrentTitle() {
			return title;
		}

		@Override
		public String getCurrentArtist() {
			return artist;
		}

		@Override
		public String getCurrentAlbum() {
			return album;
		}

		@Override
		public String getCurrentPath() {
			return path;
		}

		@Override
		public int getAudioSessionId() {
			return player.getAudioSessionId();
		}

		@Override
		public int findIndex(int id, int from) {
			// A negative from starts the search at 0. The int id is widened to compare with each
			// stored long.
			for (int i = Math.max(from, 0); i < queue.size(); i++) {
				if (queue.get(i) == id) {
					return i;
				}
			}
			return -1;
		}

		@Override
		public void clearQueue() {
			// stop clears notificationShown, so clearTrack's META_CHANGED does not show the
			// notification again.
			queue.clear();
			position = -1;
			stop();
			notifyChange("MusicService.QUEUE_CHANGED");
			clearTrack();
		}

		@Override
		public int getTrackAt(int index) {
			// The long id is narrowed to int; an invalid index gives -1.
			return index >= 0 && index < queue.size() ? queue.get(index).intValue() : -1;
		}

		@Override
		public int getTrackDuration(int index) {
			// For an invalid index the query looks for id -1, finds nothing and returns 0.
			Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
					new String[] { "duration" }, "_id = ?",
					new String[] { String.valueOf(getTrackAt(index)) }, null);
			int ms = 0;
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					ms = cursor.getInt(0);
				}
				cursor.close();
			}
			return ms;
		}

		@Override
		public int indexOfId(long id) {
			// The id is boxed to Long, so List.indexOf compares by value; -1 when absent.
			return queue.indexOf(id);
		}

		@Override
		public void toggleFavorite() {
			MusicService.this.toggleFavorite();
		}

		@Override
		public boolean isRepeating() {
			return repeatMode != 0;
		}

		@Override
		public void clearNotification() {
			notification.hideNotification();
			notificationShown = false;
		}

		@Override
		public void restartPlayback() {
			seek(0);
			MusicService.this.play();
		}

		@Override
		public void releaseFocus() {
			audioManager.abandonAudioFocus(MusicService.this);
		}

		@Override
		public void swapQueueItems(int first, int second) {
			if (first >= 0 && second >= 0 && first < queue.size() && second < queue.size()) {
				// The inner set returns the old second value, which the outer set places at first:
				// [a, b] with 0 and 1 becomes [b, a].
				queue.set(first, queue.set(second, queue.get(first)));
				// position follows the current song to its new index.
				position = position == first ? second : position == second ? first : position;
				notifyChange("MusicService.QUEUE_CHANGED");
			}
		}

		@Override
		public void skipForward() {
			MusicService.this.next(true);
		}

		@Override
		public void skipBack() {
			previous();
		}

		@Override
		public void insertTrack(long id, int position) {
			insert(new long[] { id }, position);
		}

		@Override
		public void rewind() {
			seek(0);
		}

		@Override
		public void setPlaybackSpeed(int percent) {
			if (prepared) {
				// A percentage turns into a speed factor: 150 gives 1.5.
				player.setPlaybackParams(player.getPlaybackParams().setSpeed(percent / 100f));
			}
		}

		@Override
		public void setVolume(int percent) {
			volume = percent;
			// Both channels get the same level, 50 giving 0.5; the percentage is kept for
			// getVolume.
			player.setVolume(percent / 100f, percent / 100f);
		}

		@Override
		public int getVolume() {
			return volume;
		}

		@Override
		public int getBalance() {
			// Both channels always play at the same volume.
			return 0;
		}

		@Override
		public int getEqualizerPreset() {
			return effects != null && effects.getEqualizer() != null
					? effects.getEqualizer().getCurrentPreset() : -1;
		}

		@Override
		public void setEqualizerBand(int preset) {
			if (effects != null && effects.getEqualizer() != null) {
				// The preset number is narrowed to short for usePreset.
				effects.getEqualizer().usePreset((short) preset);
			}
		}

		@Override
		public void setFlags(boolean repeatAll, boolean shuffle) {
			setRepeatAll(repeatAll);
			setShuffle(shuffle);
		}

		@Override
		public int getPlayerState() {
			// 0 stopped, 1 playing, 2 paused
			return playing ? 1 : isPaused() ? 2 : 0;
		}

		@Override
		public String getStatusText() {
			// With no title the text is "Stopped"; otherwise the state word precedes the title.
			return title == null ? "Stopped" : (playing ? "Playing " : "Paused ") + title;
		}

		@Override
		public void setDataSource(String path) {
			openPath(path, false);
		}

		@Override
		public void updateProgress(int index, long positionMs, long unused1, long unused2,
				long unused3, long unused4) {
			// Seeks only when the index names the current track; the other values are ignored.
			if (index == position) {
				seek((int) positionMs);
			}
		}

		@Override
		public void updateMetadata(int index, long unused0, long unused1, long unused2,
				long unused3, long unused4) {
			// Reloads the current row from the media store and announces it only if the row still
			// exists.
			if (index == position && readTrack(queue.get(index))) {
				notifyChange("MusicService.META_CHANGED");
			}
		}

		@Override
		public void setAlbumArt(String uri) {
			// Changing artUri makes getAlbumArt decode the new image on its next call, and the
			// next readTrack replaces it.
			artUri = uri;
			notifyChange("MusicService.META_CHANGED");
		}

		@Override
		public long getAudioId() {
			return audioId;
		}

		@Override
		public long getArtistId() {
			return artistId;
		}

		@Override
		public long getAlbumId() {
			return albumId;
		}

		@Override
		public String getAlbumArtUri() {
			return artUri;
		}

		@Override
		public boolean isFavorite() {
			return MusicService.this.isFavorite();
		}

		@Override
		public void queueSongs(int position, long albumId, long playlistId, long artistId,
				long genreId, long rawArtistId) {
			// The browsed list replaces the queue, and open clamps position into range.
			open(browseList(albumId, playlistId, artistId, genreId, rawArtistId), position);
		}

		@Override
		public void insertIntoQueue(int playNext, long albumId, long playlistId, long artistId,
				long genreId, long rawArtistId) {
			MusicService.this.enqueue(browseList(albumId, playlistId, artistId, genreId, rawArtistId), playNext);
		}

		@Override
		public void startSleepTimer() {
			MusicService.this.startSleepTimer();
		}

		@Override
		public void setSongSortOrder(String order) {
			// Read only by the PLAY_ALL command.
			songSortOrder = order;
		}
	}
}
