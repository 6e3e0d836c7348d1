package us.lanlelin.winmusicmusicplayer.listeners;

import android.view.View;

import us.lanlelin.winmusicmusicplayer.model.GenreEntry;

/**
 * Callback for a genre row action.
 */
public interface PlaylistClickListener {
    void onPlaylistAction(View view, GenreEntry genre);
}
