/*
 * Builds the dialogs for adding tracks to a media-store playlist and for creating, renaming and
 * deleting playlists, and does the matching ContentResolver work on the external playlist tables.
 * Each show-add method turns a song, album, artist, genre or playlist into an array of audio ids
 * and passes it to createAddDialog, which stores it in the static trackIds. Picking the first row
 * there opens the new-playlist dialog, and its shared buttonListener later reads trackIds to fill
 * the new playlist. Widgets and dialogs live in static fields that each create method overwrites,
 * and listeners read whatever those fields hold when they fire. After each change a broadcast lets
 * other parts of the app reload.
 */
package us.lanlelin.winmusicmusicplayer.helpers;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import us.lanlelin.winmusicmusicplayer.R;
import us.lanlelin.winmusicmusicplayer.adapters.PlaylistDialogAdapter;
import us.lanlelin.winmusicmusicplayer.model.AlbumEntry;
import us.lanlelin.winmusicmusicplayer.model.Song;

public final class PlaylistDialogs {
    /**
     * These fields hold the widgets of whichever name dialog was built last; the text watchers,
     * the rename listener and buttonListener read the fields, not locals.
     */
    static Button createButton, cancelButton;
    static EditText nameField;
    static AlertDialog.Builder builder;
    static AlertDialog deleteDialog, renameDialog;
    static AlertDialog dialog;
    /**
     * Ids from the most recent add dialog; createPlaylist adds them to a newly made playlist when
     * its flag equals newPlaylistFlag.
     */
    static long[] trackIds;
    /**
     * buttonListener always passes this value, so creating from the new-playlist dialog always
     * fills the playlist with trackIds.
     */
    static int newPlaylistFlag = 1;
    static int playlistIndex = 0;
    /**
     * Row 0 is the "new playlist" entry and the user's playlists follow, so a row's position
     * equals the add dialog's which index.
     */
    static List<AlbumEntry> playlists = new ArrayList<AlbumEntry>();

    /**
     * Text given to the create button of the new-playlist dialog while the typed name is not yet
     * taken.
     */
    private static int addLabel = R.string.create;

    public static final void showAddTrackDialog(Context context, Song track) {
        long[] ids = MusicUtils.songToIds(track);
        createAddDialog(context, addLabel, ids).show();
    }

    public static final void showAddTracksDialog(Context context,
            long[] ids) {
        createAddDialog(context, addLabel, ids).show();

    }

    public static final void showAddSingleDialog(Context context, long id) {
        // One id is wrapped in a one-element array so it takes the same path as the multi-track
        // callers.
        long[] ids = new long[1];
        ids[0] = id;
        createAddDialog(context, addLabel, ids).show();
    }

    private static final void showAddTrackListDialog(Context context,
            List<Song> tracks) {
        long[] ids = MusicUtils.songsToIds(tracks);
        createAddDialog(context, addLabel, ids).show();
    }

    public static final void showAddAlbumDialog(Context context, long albumId) {
        List<Song> tracks = MusicUtils.getSongsByAlbum(context,
                Long.valueOf(albumId));
        showAddTrackListDialog(context, tracks);

    }

    public static final void showAddAlbumArtistDialog(Context context,
            long albumId, long artistId) {
        List<Song> tracks = MusicUtils.getSongsByAlbumAndArtist(context,
                Long.valueOf(albumId), Long.valueOf(artistId));
        showAddTrackListDialog(context, tracks);
    }

    public static final void showAddArtistDialog(Context context, long artistId) {
        List<Song> tracks = MusicUtils.getSongsByArtist(context,
                Long.valueOf(artistId));
        showAddTrackListDialog(context, tracks);
    }

    public static final void showAddGenreDialog(Context context, long genreId) {
        List<Song> tracks = MusicUtils.getSongsByGenre(context, genreId);
        showAddTrackListDialog(context, tracks);
    }

    public static final void showAddPlaylistDialog(Context context, long playlistId) {
        List<Song> tracks = MusicUtils.getSongsByPlaylist(context, playlistId);
        showAddTrackListDialog(context, tracks);
    }

    private static AlertDialog createAddDialog(final Context context,
            final int label, final long[] ids) {
        trackIds = new long[ids.length];
        // The fresh array is replaced at once by ids itself, so trackIds refers to the caller's
        // array rather than a copy.
        trackIds = ids;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The list is rebuilt on every call, so rows from an earlier dialog don't stay behind.
        playlists.clear();
        // Id 0 marks the placeholder row; the click handler never reads it, because row 0 is
        // handled by position.
        AlbumEntry newPlaylist = new AlbumEntry(0);
        newPlaylist.setName(context.getString(R.string.new_playlist));
        playlists.add(0, newPlaylist);
        List<AlbumEntry> freshPlaylists = MusicUtils.getUserPlaylists(context);
        // A null result leaves only the placeholder row, so the user can still make a new
        // playlist.
        if (freshPlaylists != null)
            playlists.addAll(freshPlaylists);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final PlaylistDialogAdapter adapter = new PlaylistDialogAdapter(
                playlists, inflater);
        builder.setTitle(R.string.add_playlist).setAdapter(adapter,
                new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialog,
                            int which) {
                        // The first entry creates a new playlist
                        if (which == 0) {
                            createNewPlaylistDialog(context, label).show();
                        } else {
                            // which indexes playlists directly because user playlists start at
                            // position 1; for example which 2 is the second user playlist. The
                            // captured ids argument is used here, not the static trackIds.
                            addTracksToPlaylist(context, ids,
                                    playlists.get(which).getId());
                        }
                    }
                });
        return builder.create();
    }

    public static final AlertDialog createNewPlaylistDialog(final Context context,
            final int label) {
        builder = new AlertDialog.Builder(context);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.new_playlist_dialog, null);

        builder.setTitle(R.string.new_playlist_name).setView(
                view);
        createButton = (Button) view.findViewById(R.id.create);
        cancelButton = (Button) view.findViewById(R.id.cancel);
        // buttonListener tells the two buttons apart by view id and dismisses through the static
        // dialog field, so that field must hold this dialog before a click.
        createButton.setOnClickListener(buttonListener);
        cancelButton.setOnClickListener(buttonListener);
        nameField = (EditText) view.findViewById(R.id.playlist_name);
        nameField.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                String text = s.toString();
                if (text.equals("")) {
                    // An empty name disables creation, matching createPlaylist, which does nothing
                    // for an empty name.
                    createButton.setEnabled(false);
                } else {
                    createButton.setEnabled(true);
                    // Queries the media store on every keystroke. When a playlist with this exact
                    // name already exists the button reads "overwrite", and createPlaylist
                    // replaces that playlist.
                    int buttonLabel = (getPlaylistId(context.getContentResolver(), text) == -1) ? label
                            : R.string.overwrite;
                    createButton.setText(buttonLabel);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Kept in the static dialog field because buttonListener dismisses through it.
        dialog = builder.create();
        return dialog;
    }

    public static final AlertDialog createRenameDialog(final Context context,
            final int label, final long playlistId, final String playlistName) {
        builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.new_playlist_dialog, null);

        builder.setTitle(R.string.rename_playlist).setView(view);
        createButton = (Button) view.findViewById(R.id.create);
        cancelButton = (Button) view.findViewById(R.id.cancel);
        // This label shows until the first edit; the watcher replaces it as the user types.
        createButton.setText(label);
        createButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // nameField is assigned further down in this method; it is read only at click
                // time, so it holds the most recently assigned field.
                renamePlaylist(context.getContentResolver(), playlistId,
                        nameField.getText().toString());
                notifyPlaylistsChanged(context);
                renameDialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                renameDialog.dismiss();
            }
        });
        nameField = (EditText) view.findViewById(R.id.playlist_name);
        // The old name is set before the watcher is attached, so filling the field starts no
        // media-store lookup.
        nameField.setText(playlistName);
        nameField.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                String text = s.toString();
                if (text.equals("")) {
                    createButton.setEnabled(false);
                } else {
                    createButton.setEnabled(true);
                    // Typing the playlist's own current name also shows overwrite, because
                    // getPlaylistId finds it; renamePlaylist then writes nothing. A name owned by
                    // another playlist shows overwrite, and that playlist is deleted on rename.
                    int buttonLabel = (getPlaylistId(context.getContentResolver(), text) == -1) ? label
                            : R.string.overwrite;
                    createButton.setText(buttonLabel);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Kept in renameDialog because both button listeners dismiss through that field.
        renameDialog = builder.create();
        return renameDialog;
    }

    public static final AlertDialog createDeleteDialog(final Context context, int label, final long playlistId) {
        builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.delete_playlist_name);
        builder.setPositiveButton(label, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Removes the whole playlist row by id, then broadcasts so open lists reload.
                deletePlaylist(context, playlistId);
                notifyPlaylistsChanged(context);
                deleteDialog.dismiss();
            }
        });
        builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteDialog.dismiss();
            }
        });
        deleteDialog = builder.create();
        return deleteDialog;
    }

    public static void addTracksToPlaylist(Context context, long[] ids,
            long playlistId) {
        if (ids != null) {
            int size = ids.length;
            ContentValues[] contentValues = new ContentValues[size];
            ContentResolver contentResolver = context.getContentResolver();
            // A count(*) projection makes the query return the current member count, which becomes
            // the play order of the first new row.
            String[] projection = new String[] { "count(*)" };
            Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external",
                    playlistId);
            Cursor cursor = contentResolver.query(uri, projection, null, null,
                    null);
            // The count query gives a single row, so moving to the last row lands on it.
            cursor.moveToLast();
            int offset = cursor.getInt(0);
            cursor.close();
            // Example: a playlist with 5 members given ids {11, 12} gets rows (play order 5, audio
            // id 11) and (6, 12).
            for (int i = 0; i < size; i++) {
                contentValues[i] = new ContentValues();
                contentValues[i].put(
                        MediaStore.Audio.Playlists.Members.PLAY_ORDER, Integer
                                .valueOf(offset + i));
                contentValues[i].put(
                        MediaStore.Audio.Playlists.Members.AUDIO_ID,
                        Long.valueOf(ids[i]));
            }
            contentResolver.bulkInsert(uri, contentValues);
            // The count shown is the number of ids passed in; the row count returned by bulkInsert
            // is not read.
            Toast.makeText(context,
                    size + " songs added to playlist successfully",
                    Toast.LENGTH_SHORT).show();
            notifyPlaylistsChanged(context);
        } else {
            // With null ids nothing is written and no broadcast is sent; the case is only logged.
            Log.e("MusicBase", "ListSelection null");
        }
    }

    private static void notifyPlaylistsChanged(Context context) {
        // The intent carries only this action string and no extras, so anything that wants to
        // refresh must listen for this exact action.
        Intent updatePlaylists = new Intent("Main1.UPDATE_PLAYLIST_INTENT");
        context.sendBroadcast(updatePlaylists);
    }

    public static int deletePlaylist(Context context, long playlistId) {
        Uri uri = ContentUris
                .withAppendedId(
                        MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                        playlistId);

        // Returns the number of rows the provider deleted, 0 when no playlist has this id.
        return context.getContentResolver().delete(uri, null, null);
    }

    /**
     * Shared by both buttons of the new-playlist dialog and told apart by view id.
     */
    static View.OnClickListener buttonListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            switch (view.getId()) {
            case R.id.create: {
                // The name comes from the static nameField, and passing newPlaylistFlag makes
                // createPlaylist add trackIds to the new playlist.
                createPlaylist(view.getContext(), nameField.getText()
                        .toString(), newPlaylistFlag);
            }
            // Falls through so the dialog is dismissed after creating
            case R.id.cancel:
                dialog.dismiss();
                break;
            // Any other view id is ignored and the dialog stays open.
            default: {
            }
            }
        }
    };

    /**
     * Returns the new playlist's id, or -1 when the name is null or empty. A playlist that already
     * has the name is deleted first, so the new one overwrites it. Only when isNewPlaylist equals
     * newPlaylistFlag (1) are the pending trackIds added to the new playlist.
     */
    public static final long createPlaylist(final Context context, String name,
            int isNewPlaylist) {
        long playlistId = -1;
        if (name != null && name.length() > 0) {
            // first query any playlists with the same name
            final ContentResolver resolver = context.getContentResolver();
            // Deleting a playlist that already has this name lets the new one take over the name.
            long existing = getPlaylistId(resolver, name);
            if (existing != -1)
                deletePlaylist(context, existing);
            String[] projection = new String[] { MediaStore.Audio.PlaylistsColumns.NAME };
            String selection = MediaStore.Audio.PlaylistsColumns.NAME
                    + " = ?";
            Cursor cursor = resolver.query(
                    MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                    projection, selection, new String[] { name }, null);
            // With the old playlist gone, only a failed delete leaves the name taken; then
            // nothing is inserted and -1 is returned.
            if (cursor.getCount() <= 0) {
                final ContentValues values = new ContentValues(1);
                values.put(MediaStore.Audio.PlaylistsColumns.NAME, name);
                // The returned uri ends in the new playlist's id; it is parsed once for adding
                // tracks and again for the return value.
                Uri uri = resolver.insert(
                        MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
                if (isNewPlaylist == newPlaylistFlag)
                    addTracksToPlaylist(context, trackIds, Long.parseLong(uri
                            .getLastPathSegment()));
                cursor.close();
                playlistId = Long.parseLong(uri.getLastPathSegment());
            } else {
                // This branch is reached only when the name is still taken after the delete step.
                if (cursor != null)
                    cursor.close();
            }
        }
        return playlistId;
    }

    /**
     * Removes every member row with this audio id, so a song listed twice in the playlist goes
     * twice; size reports how many rows were deleted.
     */
    public static void removeTrackFromPlaylist(Context context, long trackId, long playlistId) {
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external",
                playlistId);
        ContentResolver resolver = context.getContentResolver();
        final int size = resolver
                .delete(uri, MediaStore.Audio.Playlists.Members.AUDIO_ID + " = ? ",
                        new String[] { Long.toString(trackId) });
        Toast.makeText(context, size + " song removed from playlist",
                Toast.LENGTH_LONG).show();
        // This action differs from the playlist-list broadcast and targets views that show one
        // playlist's tracks.
        Intent updatePlaylistTracks = new Intent("Main1.UPDATE_PLAYLIST_TRACK");
        context.sendBroadcast(updatePlaylistTracks);
    }

    /**
     * Returns the id of the first playlist whose name matches exactly, or -1 when none matches or
     * the query returns no cursor.
     */
    public static long getPlaylistId(ContentResolver resolver, String playlistName) {
        long playlistId = -1;
        Cursor playlistCursor = resolver.query(
                MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, new String[] {
                        MediaStore.Audio.Playlists._ID }, MediaStore.Audio.Playlists.NAME
                        + "=?", new String[] { playlistName }, null);
        if (null != playlistCursor) {
            // With several playlists of the same name, the first row the provider returns wins.
            if (playlistCursor.moveToNext()) {
                playlistId = playlistCursor.getLong(0);
            }
            playlistCursor.close();
        }
        return playlistId;
    }

    public static void renamePlaylist(ContentResolver resolver, long id, String newName) {
        long exists = getPlaylistId(resolver, newName);
        // Equal ids mean the name already belongs to this playlist, so nothing is written.
        if (exists != id) {
            if (exists != -1) {
                // Another playlist holds the new name; it is deleted first so only one playlist
                // keeps that name.
                resolver.delete(ContentUris.withAppendedId(
                        MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, exists), null, null);
            }
            final ContentValues values = new ContentValues(1);
            values.put(MediaStore.Audio.PlaylistsColumns.NAME, newName);
            // The selection is built from the numeric id, so only that one playlist row is
            // renamed.
            resolver.update(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values,
                    "_id=" + id, null);
        }
    }
}
