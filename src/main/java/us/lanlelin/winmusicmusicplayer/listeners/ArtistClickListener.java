/*
 * Callback for an action on an artist, given a view and the ArtistEntry.
 */
package us.lanlelin.winmusicmusicplayer.listeners;

import android.view.View;

import us.lanlelin.winmusicmusicplayer.model.ArtistEntry;

public interface ArtistClickListener {
    public void onArtistAction(View view, ArtistEntry artist);
}
