/*
 * Loads album art from the media store's album art content URIs and turns it into what list and
 * player screens show: single covers, 2x2 mosaics built from song or album lists, a cheap blur,
 * letter tiles and a tinted fallback image. Mosaics go through one of two compose methods, which
 * load up to four covers into the shared quadrantBitmaps array; tileBitmaps then lays out each row
 * and stackBitmaps joins the two rows. setDefaultArtwork must run before getDefaultArtwork returns
 * anything but null. Several settings are plain public static fields shared by every caller.
 */
package us.lanlelin.winmusicmusicplayer.helpers;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.DisplayMetrics;

import com.amulyakhare.textdrawable.TextDrawable;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import us.lanlelin.winmusicmusicplayer.R;
import us.lanlelin.winmusicmusicplayer.activities.MainActivity;
import us.lanlelin.winmusicmusicplayer.model.Song;
import us.lanlelin.winmusicmusicplayer.model.TrackEntry;

public final class ArtworkLoader {
    public static int thumbWidth = 150;
    public static int thumbHeight = 150;

    public static int largeWidth = 350;
    public static int largeHeight = 350;

    static int defaultArtworkId = R.drawable.default_artwork;

    /**
     * Scratch slots for up to four covers, shared by both compose methods; each call overwrites
     * from slot 0 and reads only the slots it filled, so older bitmaps stay referenced in the
     * rest.
     */
    static Bitmap[] quadrantBitmaps = new Bitmap[4];

    // Drawable for default artwork
    static Drawable defaultArtwork;

    // Palette colors, filled by getPaletteColors()
    public static int[] paletteColors = new int[4];

    public static boolean useLetterPlaceholder = false;

    /** When set, a failed artwork load leaves the player's image as it was. */
    public static boolean skipErrorArtwork = false;

    /** A blurred copy of an album's art, behind a track list's header. */
    public static final class BlurredArt {
        public final Bitmap bitmap;

        BlurredArt(Bitmap bitmap) {
            this.bitmap = bitmap;
        }
    }

    /**
     * Blurs by scaling down to an eighth and back up with filtering.
     */
    public static BlurredArt getBlurredAlbumArt(final Bitmap bitmap, final Activity activity) {
        // Example: a 400x300 cover shrinks to 50x37 with filtering, then is stretched back to
        // 400x300, which smears detail; Math.max keeps each side at least 1 pixel for covers under
        // 8 pixels.
        final Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() / 8),
                Math.max(1, bitmap.getHeight() / 8), true);
        return new BlurredArt(Bitmap.createScaledBitmap(small, bitmap.getWidth(), bitmap.getHeight(), true));
    }

    /**
     * Caches one letter tile per string so a title keeps the same random color; because this is a
     * WeakHashMap, an entry can vanish once nothing else holds its key string, and a new color is
     * drawn on the next request.
     */
    private static final Map<String, TextDrawable> letterDrawableCache = new WeakHashMap<String, TextDrawable>();
    private static TextDrawable.IBuilder letterBuilder = null;

    /**
     * Builds a rectangular tile showing the first character of str, so str must be non-empty
     * because charAt(0) is read; the builder is created on the first cache miss and reused
     * afterwards.
     */
    public static Drawable getLetterDrawable(final String str) {
        Drawable cached;
        if (letterDrawableCache.containsKey(str)) {
            cached = letterDrawableCache.get(str);
        } else {
            if (letterBuilder == null) {
                letterBuilder = TextDrawable.builder().rect();
            }
            cached = letterBuilder.build(String.valueOf(str.charAt(0)), ColorHelper.randomColor());
            letterDrawableCache.put(str, (TextDrawable) cached);
        }
        return cached;
    }

    /**
     * Stores the default artwork, tinted with the main color filter, for
     * items that have no artwork of their own.
     *
     * @param activity
     */
    public static void setDefaultArtwork(final Activity activity) {
        // Get default artwork and apply the color filter to it
        final Drawable artworkDrawable = activity.getResources().getDrawable(
                R.drawable.default_artwork);
        artworkDrawable.setColorFilter(MainActivity.colorFilter);
        ArtworkLoader.defaultArtwork = artworkDrawable;
    }

    /**
     * Returns null until setDefaultArtwork has run.
     */
    public static Drawable getDefaultArtwork() {
        // Each caller gets its own drawable of the tinted artwork: one drawable shown in several
        // views at once is drawn in only one of them.
        return defaultArtwork == null ? null : defaultArtwork.getConstantState().newDrawable();
    }

    public static Bitmap getPlaylistArt(final long id,
                                        final Activity activity, final int width, final int height) {

        List<Song> songList;
        // A positive id is read as a genre id; any other id takes the songs from
        // getSongsByPlaylist with -1.
        if (id > 0) {
            songList = MusicUtils.getSongsByGenre(activity, id);
        } else {
            songList = MusicUtils.getSongsByPlaylist(activity, -1L);
        }

        return composeSongsArtwork(songList, activity, width, height);
    }

    private static Bitmap composeSongsArtwork(List<Song> songList, Activity activity, int width, int height) {
        Long tempId = -1L;
        int count = 0;
        Bitmap albumArt;

        albumArt = null;

        // Lists of two or more songs build a mosaic; a list with one song uses that song's cover
        // directly, and an empty list returns null.
        if (songList.size() > 1) {

            for (final Song song : songList) {
                // At most four covers are kept; count grows only when a cover decodes, so albums
                // without art take no slot.
                if ((count < 4) && (tempId != song.getAlbumId())) {
                    tempId = song.getAlbumId();
                    albumArt = loadAlbumArt(activity, tempId);

                    if (albumArt != null) {
                        quadrantBitmaps[count] = albumArt;
                        count++;
                    }
                }
            }

            // With a count of 1, that cover is returned unscaled. With 2, both covers repeat in
            // the lower row. With 3, the first cover fills the last quadrant again. With 4, each
            // cover is used once. If no cover loaded, albumArt still holds the null from the last
            // failed load.
            if (count == 1) {
                albumArt = quadrantBitmaps[0];


            } else if (count == 2) {
                Bitmap top = tileBitmaps(quadrantBitmaps[0], quadrantBitmaps[1],
                        width, height);
                Bitmap bottom = tileBitmaps(quadrantBitmaps[0], quadrantBitmaps[1],
                        width, height);
                albumArt = stackBitmaps(top, bottom, width, height);


            } else if (count == 3) {
                Bitmap top = tileBitmaps(quadrantBitmaps[0], quadrantBitmaps[1],
                        width, height);
                Bitmap bottom = tileBitmaps(quadrantBitmaps[2], quadrantBitmaps[0],
                        width, height);
                albumArt = stackBitmaps(top, bottom, width, height);


            } else if (count == 4) {
                Bitmap top = tileBitmaps(quadrantBitmaps[0], quadrantBitmaps[1],
                        width, height);
                Bitmap bottom = tileBitmaps(quadrantBitmaps[2], quadrantBitmaps[3],
                        width, height);
                albumArt = stackBitmaps(top, bottom, width, height);


            }
        } else {

            if ((songList != null) && (songList.size() > 0)) {
                albumArt = loadAlbumArt(activity,
                        songList.get(0)
                                .getAlbumId());
            }
        }
        return albumArt;
    }

    private static Bitmap composeAlbumsArtwork(List<TrackEntry> albumList,
                                               final Activity activity, int width,
                                               final int height) {
        int count = 0;
        Bitmap albumArt = null;

        if (albumList.size() > 1) {
            // Unlike the song version, entries are not checked for repeats; each entry's getId()
            // is used as the album id until four covers have decoded.
            for (final TrackEntry trackEntry : albumList) {
                if ((count < 4)) {
                    albumArt = loadAlbumArt(activity,
                            trackEntry.getId());

                    if (albumArt != null) {
                        quadrantBitmaps[count] = albumArt;
                        count++;
                    }
                }
            }

            // Same quadrant layout as in composeSongsArtwork.
            if (count == 1) {
                albumArt = quadrantBitmaps[0];
            } else if (count == 2) {
                Bitmap top = tileBitmaps(quadrantBitmaps[0], quadrantBitmaps[1],
                        width, height);
                Bitmap bottom = tileBitmaps(quadrantBitmaps[0], quadrantBitmaps[1],
                        width, height);
                albumArt = stackBitmaps(top, bottom, width, height);
            } else if (count == 3) {
                Bitmap top = tileBitmaps(quadrantBitmaps[0], quadrantBitmaps[1],
                        width, height);
                Bitmap bottom = tileBitmaps(quadrantBitmaps[2], quadrantBitmaps[0],
                        width, height);
                albumArt = stackBitmaps(top, bottom, width, height);

            } else if (count == 4) {
                Bitmap top = tileBitmaps(quadrantBitmaps[0], quadrantBitmaps[1],
                        width, height);
                Bitmap bottom = tileBitmaps(quadrantBitmaps[2], quadrantBitmaps[3],
                        width, height);
                albumArt = stackBitmaps(top, bottom, width, height);
            }

        } else {
            if ((albumList != null) && (albumList.size() > 0)) {
                albumArt = loadAlbumArt(activity,
                        albumList.get(0)
                                .getId());
            }
        }
        return albumArt;
    }


    /**
     * Falls back to the default artwork resource when the album has no decodable art; the cast
     * needs that resource to be a BitmapDrawable.
     */
    public static final Bitmap getAlbumArtOrDefault(final Context context, Long albumId) {
        Bitmap artwork = loadAlbumArt(context, albumId);
        if (artwork == null) {
            final Drawable artworkDrawable = context.getResources().getDrawable(
                    R.drawable.default_artwork);
            artworkDrawable.setColorFilter(MainActivity.colorFilter);
            artwork = ((BitmapDrawable) artworkDrawable).getBitmap();
        }
        return artwork;
    }
    /**
     * Get the album art for a specific album.
     *
     * @param album_id The album whos artwork to fetch.
     * @return The album art as a Bitmap.
     */
    private static Bitmap loadAlbumArt(final Context context, Long album_id) {
        Bitmap bitmap = null;

        // Negative ids skip the lookup and yield null.
        if (album_id >= 0) {
            // Check the album art uri first
            final Uri uri = ContentUris.withAppendedId(
                    Uri.parse("content://media/external/audio/albumart"), album_id);

            // Attempt to open the file.
            final ContentResolver res = context.getContentResolver();
            // An album with no art file makes openInputStream throw, which lands in the catch and
            // leaves null; decodeStream also returns null for data it can't decode.
            try {
                final InputStream in = res.openInputStream(uri);

                bitmap = BitmapFactory.decodeStream(in);
                in.close();
            } catch (final IOException e) {
                // Couldn't get album art. :-(
            }
        }

        return bitmap;
    }

    public static Bitmap getArtistArt(final long id,
                                      final Activity activity, final int width, final int height) {

        return composeAlbumsArtwork(
                MusicUtils.getAlbumsByArtist(activity,
                        id), activity, width, height);
    }

    public static Bitmap getAlbumsArtwork(List<TrackEntry> trackEntries,
                                          final Activity activity, final int width, final int height) {

        final Bitmap albumArt = composeAlbumsArtwork(
                trackEntries, activity, width, height);

        // Composition returns null when no album has art, and so does this.
        return albumArt == null ? null : Bitmap.createScaledBitmap(albumArt, width, height, false);
    }

    public static Bitmap getSongsArtwork(List<Song> songList,
                                         final Activity activity, final int width, final int height) {

        final Bitmap albumArt = composeSongsArtwork(
                songList, activity, width, height);

        // A mosaic is already width x height, so this step mainly resizes a single cover to the
        // requested size, without filtering.
        return albumArt == null ? null : Bitmap.createScaledBitmap(albumArt, width,
                height, false);

    }
    /**
     * Returns the display density of the activity's screen.
     *
     * @param activity
     * @return float density
     */
    public static float getDisplayDensity(final Activity activity) {
        final DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.density;
    }

    public static int scaleDimension(final int toScale,
                                     final float ratio) {
        // Rounds up: 150 * 1.5 gives 225, and 150 * 1.33 = 199.5 becomes 200.
        return (int) Math.ceil(toScale * ratio);
    }

    private static Bitmap stackBitmaps(final Bitmap top, final Bitmap bottom,
                                         final int width, final int height) {
        // Draws top at full size, then draws bottom from half height so it covers the lower half.
        // Each row from tileBitmaps has art only in its top half, so the result shows the two
        // rows. For 150x150, the rows sit at y 0-74 and 75-149, and the rest of bottom falls
        // outside the canvas.
        Bitmap result = Bitmap.createBitmap(width, height,
                Bitmap.Config.RGB_565);

        Canvas canvas = new Canvas(result);

        canvas.drawBitmap(top, 0, 0, null);
        canvas.drawBitmap(bottom, 0, height / 2, null);
        return result;
    }

    private static Bitmap tileBitmaps(final Bitmap left, final Bitmap right,
                                      final int width, final int height) {
        Bitmap result;
        // Each cover is scaled to a quarter tile (width/2 x height/2) without filtering and placed
        // side by side in the top half; the bottom half stays unpainted for stackBitmaps to cover.
        Bitmap newLeft = Bitmap.createScaledBitmap(left, width / 2,
                height / 2, false);
        Bitmap newRight = Bitmap.createScaledBitmap(right, width / 2,
                height / 2, false);

        result = Bitmap
                .createBitmap(width, height, Bitmap.Config.RGB_565);

        Canvas canvas = new Canvas(result);

        canvas.drawBitmap(newLeft, 0, 0, null);
        canvas.drawBitmap(newRight, width / 2, 0, null);
        return result;
    }

    // Fills the palette colors with fixed values and returns them
    public static int[] getPaletteColors() {
        // Writes into the shared paletteColors array and returns that same array, so all callers
        // hold one array and each call resets it.
        paletteColors[0] = Color.parseColor("#99ffffff");
        paletteColors[1] = Color.parseColor("#ffeeeeee");
        paletteColors[2] = Color.parseColor("#99000000");
        paletteColors[3] = Color.parseColor("#ff303030");

        return paletteColors;
    }

    public static void setUseLetterPlaceholder(final boolean useLetterPlaceholder) {
        ArtworkLoader.useLetterPlaceholder = useLetterPlaceholder;

    }
}
