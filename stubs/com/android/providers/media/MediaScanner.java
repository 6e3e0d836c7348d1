/*
 * Stand-in for the phone's media scanner: reads the tags of .mp3/.wav files with jaudiotagger and fills the
 * stand-in media store (MediaProvider) through the content resolver, because the test host (Robolectric) has none.
 */
package com.android.providers.media;

import android.content.ContentValues;
import android.content.Context;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.AudioColumns;
import android.util.Log;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.images.Artwork;

import java.io.File;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class MediaScanner {
    /** Kept so that the level set on jaudiotagger's chatty logger sticks. */
    private static final Logger TAGGER_LOG = Logger.getLogger("org.jaudiotagger");

    private MediaScanner() {
    }

    /**
     * Adds every .mp3/.wav file under folder (recursively) to content://media/external/audio/media.
     * Files already in the store, or that jaudiotagger cannot read, are skipped. Returns the number of files added.
     */
    public static int scan(Context context, File folder) {
        TAGGER_LOG.setLevel(Level.OFF);
        File[] files = folder.listFiles();
        if (files == null) {
            return 0;
        }
        Arrays.sort(files);
        int added = 0;
        for (File file : files) {
            String name = file.getName().toLowerCase();
            if (file.isDirectory()) {
                added += scan(context, file);
            } else if ((name.endsWith(".mp3") || name.endsWith(".wav")) && add(context, file)) {
                added++;
            }
        }
        return added;
    }

    private static boolean add(Context context, File file) {
        String name = file.getName();
        try {
            AudioFile audio = AudioFileIO.read(file);
            Tag tag = audio.getTag();
            ContentValues v = new ContentValues();
            v.put(AudioColumns.DATA, file.getAbsolutePath());
            v.put(AudioColumns.DISPLAY_NAME, name);
            v.put(AudioColumns.SIZE, file.length());
            v.put(AudioColumns.MIME_TYPE, name.toLowerCase().endsWith(".wav") ? "audio/x-wav" : "audio/mpeg");
            v.put(AudioColumns.DATE_MODIFIED, file.lastModified() / 1000);
            v.put(AudioColumns.DURATION, Math.round(audio.getAudioHeader().getPreciseTrackLength() * 1000));
            v.put(AudioColumns.TITLE, text(tag, FieldKey.TITLE, name.substring(0, name.lastIndexOf('.'))));
            v.put(AudioColumns.ARTIST, text(tag, FieldKey.ARTIST, MediaStore.UNKNOWN_STRING));
            v.put(AudioColumns.ALBUM, text(tag, FieldKey.ALBUM, MediaStore.UNKNOWN_STRING));
            v.put(AudioColumns.GENRE, text(tag, FieldKey.GENRE, null));
            v.put(AudioColumns.TRACK, number(tag, FieldKey.TRACK));
            v.put(AudioColumns.YEAR, number(tag, FieldKey.YEAR));
            Artwork art = tag == null ? null : tag.getFirstArtwork();
            if (art != null && art.getBinaryData() != null) {
                v.put(MediaProvider.EMBEDDED_ART, art.getBinaryData());
            }
            return context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v) != null;
        } catch (Exception e) {
            Log.w("MediaScanner", "Skipped " + file + ": " + e);
            return false;
        }
    }

    private static String text(Tag tag, FieldKey key, String fallback) {
        String value = null;
        try {
            value = tag == null ? null : tag.getFirst(key);
        } catch (RuntimeException e) { // a key this tag format lacks
        }
        return value == null || value.trim().isEmpty() ? fallback : value.trim();
    }

    /** The leading digits of a field such as "3/12" or "2015-04-01"; null when there are none. */
    private static Integer number(Tag tag, FieldKey key) {
        String digits = text(tag, key, "").replaceFirst("^(\\d*).*$", "$1");
        return digits.isEmpty() ? null : Integer.valueOf(digits);
    }
}
