/*
 * Fills a shared static Intent with playing flag, artist, album, track and seconds extras; the
 * intent must be assigned elsewhere before putTrackExtras runs.
 */
package us.lanlelin.winmusicmusicplayer.QueueAdapter;

import android.content.Intent;

public final class TrackExtras {
	
	public static Intent intent;
	
	//intent for reporting back track status
	public static void putTrackExtras(boolean playing,
			String artist, String album, String track, int secs) {
		intent.putExtra("playing", playing);
		intent.putExtra("artist", artist);
		intent.putExtra("album", album);
		intent.putExtra("track", track);
		intent.putExtra("secs", secs);
	}
	
}
