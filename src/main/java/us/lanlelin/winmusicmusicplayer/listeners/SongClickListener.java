package us.lanlelin.winmusicmusicplayer.listeners;

import android.view.View;

import us.lanlelin.winmusicmusicplayer.model.AlbumEntry;

/**
 * Callback for a song row action; the entry type is AlbumEntry.
 */
public interface SongClickListener {
    public void onSongAction(View view, AlbumEntry album);
}
