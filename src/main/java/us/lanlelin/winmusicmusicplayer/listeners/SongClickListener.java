package us.lanlelin.winmusicmusicplayer.listeners;

import android.view.View;

import us.lanlelin.winmusicmusicplayer.model.AlbumEntry;

/**
 * Callback for a playlist row action.
 */
public interface SongClickListener {
    public void onSongAction(View view, AlbumEntry playlist);
}
