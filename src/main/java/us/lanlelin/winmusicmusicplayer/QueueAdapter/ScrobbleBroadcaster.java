package us.lanlelin.winmusicmusicplayer.QueueAdapter;

import android.content.Context;
import android.content.Intent;

/**
 * Builds and sends play state broadcasts through one shared static intent. The STATE_ values are
 * what goes in the "state" extra.
 */
public final class ScrobbleBroadcaster {
	
	public static Intent intent;
	
	public static int STATE_START = 0;
	public static int STATE_RESUME = 1;
	public static int STATE_PAUSE = 2;
	public static int STATE_COMPLETE = 3;
	
	//when creating a new track state intent, call this first
	//before adding extras to the intent
	public static void resetIntent(){
		intent = null;
		intent = new Intent("com.adam.aslfms.notify.playstatechanged");
	}
	
	//provide your basic extras to the intent
	//note: the app name is filled in here, you need to pass the package
	public static void putStateExtras(int state, String artist,
			String album, String track, int secs, String package_name) {
		intent.putExtra("state", state);
		intent.putExtra("app-name", "Marine");
		intent.putExtra("app-package", package_name);
		
		intent.putExtra("artist", artist);
		intent.putExtra("album", album);
		intent.putExtra("track", track);
		// The value passed as secs is sent under the "duration" key.
		intent.putExtra("duration", secs);
		
	}
	
	//post the intent
	public static void sendBroadcast(Context applicationContext) {
		applicationContext.sendBroadcast(intent);
	}
	
}
