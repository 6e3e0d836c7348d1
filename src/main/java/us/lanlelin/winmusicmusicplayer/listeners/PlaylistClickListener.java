package us.lanlelin.winmusicmusicplayer.listeners;

import android.view.View;

import us.lanlelin.winmusicmusicplayer.model.GenreEntry;

/**
 * Callback for a playlist row action; the entry type is GenreEntry.
 */
public interface PlaylistClickListener {
    void onPlaylistAction(View view, GenreEntry album);
}
