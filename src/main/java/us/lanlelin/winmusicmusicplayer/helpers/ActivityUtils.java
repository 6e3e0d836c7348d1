/*
 * Starts an activity, then replaces its default window animation with a fade-in of the new screen
 * and a fade-out of the old.
 */
package us.lanlelin.winmusicmusicplayer.helpers;

import android.app.Activity;
import android.content.Intent;

import us.lanlelin.winmusicmusicplayer.R;

public final class ActivityUtils {

    public static void startActivityWithFade(final Activity activity, final Intent intent) {
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
    }
}
