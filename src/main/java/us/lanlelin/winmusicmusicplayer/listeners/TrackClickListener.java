/*
 * Callback for an action on a song, given a view, the Song and its position.
 */
package us.lanlelin.winmusicmusicplayer.listeners;

import android.view.View;

import us.lanlelin.winmusicmusicplayer.model.Song;

public interface TrackClickListener {
    void onTrackAction(View view, Song song, int position);
}
