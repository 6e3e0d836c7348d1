/*
 * Callback for an album row action, given an anchor view and the album entry.
 */
package us.lanlelin.winmusicmusicplayer.listeners;

import android.view.View;

import us.lanlelin.winmusicmusicplayer.model.TrackEntry;

public interface AlbumClickListener {
    void onAlbumAction(View view, TrackEntry album);
}
