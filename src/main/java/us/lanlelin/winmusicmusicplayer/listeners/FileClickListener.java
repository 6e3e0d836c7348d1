/*
 * Callback for an action on a file, given a view, the File and its position.
 */
package us.lanlelin.winmusicmusicplayer.listeners;

import android.view.View;

import java.io.File;

public interface FileClickListener {
    void onFileAction(View view, File file, int position);
}
