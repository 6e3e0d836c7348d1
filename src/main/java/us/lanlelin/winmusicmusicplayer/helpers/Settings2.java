package us.lanlelin.winmusicmusicplayer.helpers;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import com.h6ah4i.android.compat.content.SharedPreferenceCompat;

import java.util.Arrays;
import java.util.Set;

import us.lanlelin.winmusicmusicplayer.R;

/**
 * Static wrapper around the default SharedPreferences. init must be called first; until then every
 * getter returns its default and every setter is silently ignored.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public final class Settings2 {

    static SharedPreferences prefs;

    private static void setString(String pref, String val) {
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(pref, val);
            // commit writes synchronously, so the value is on disk before this returns.
            editor.commit();
        }
    }

    /**
     * Initializes the preferences
     */
    public static void init(final Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context
                .getApplicationContext());
    }

    public static SharedPreferences getPreferences() {
        return prefs;
    }

    /**
     * @param pref
     *            The key to lookup
     * @return The value stored in the setting's key.
     */
    private static String getString(String pref, String def) {
        final String value;
        if (prefs != null) {
            value = prefs.getString(pref, def);
        } else {
            value = def;
        }
        return value;
    }

    /**
     * Sets a boolean value for a key
     *
     * @param pref
     *            The key to use
     * @param val
     *            The value to store
     */
    public static void setBoolean(String pref, Boolean val) {
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(pref, val);
            editor.commit();
        }
    }

    /**
     * @param pref
     *            The key to lookup
     * @return The value stored in the setting's key.
     */
    public static boolean getBoolean(String pref, Boolean def) {
        final boolean value;
        if (prefs != null) {
            // def is unboxed here, so a null def throws even when the key is present.
            value = prefs.getBoolean(pref, def.booleanValue());
        } else {
            value = def.booleanValue();
        }
        return value;
    }

    /**
     * Sets a int value for a key
     *
     * @param pref
     *            The key to use
     * @param val
     *            The value to store
     */
    public static void setInt(String pref, int val) {
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(pref, val);
            editor.commit();
        }
    }

    /**
     * Sets a long value for a key
     *
     * @param pref
     *            The key to use
     * @param val
     *            The value to store
     */
    public static void setLong(String pref, long val) {
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong(pref, val);
            editor.commit();
        }
    }

    /**
     * @param pref
     *            The key to lookup
     * @return The value stored in the setting's key.
     */
    public static int getInt(String pref, int def) {
        final int value;
        if (prefs != null) {
            value = prefs.getInt(pref, def);
        } else {
            value = def;
        }
        return value;
    }

    /**
     * Boolean to interpret if the music player will use scrobble droid to
     * scrobble tracks.
     */
    public static boolean isScrobbleDroid() {
        return getBoolean("scrobble_droid", scrobbleDefault);
    }

    /**
     * Sets the last used tab.
     */
    public static void setLastUsedTab(int tab) {
        setInt("last_used_tab", tab);
    }

    /**
     * @return The last used tab
     */
    public static int getLastUsedTab() {
        // When no tab has been saved yet, tab 3 is used.
        return getInt("last_used_tab", 3);
    }

    /**
     * @return The default starting page when launching the app.
     */
    public static int getDefaultPage() {
        int page;
        try {
            // The preference is stored as a string, for example "7", and parsed here; a value that
            // is not a number falls back to page 7.
            page = Integer.parseInt(getString("default_page", "7"));
        } catch (NumberFormatException e) {
            page = 7;
        }
        return page;
    }

    /**
     * @return The user's preferred theme
     */
    public static String getBaseTheme() {
        return getString("base_theme", "0");
    }

    /**
     * @return The base theme index
     */
    public static int getBaseThemeIndex() {
        int index;
        try {
            index = Integer.parseInt(getString("base_theme", "0"));
        } catch (NumberFormatException e) {
            index = 0;
        }
        return index;
    }

    /**
     * @return The direction of the animations
     */
    public static int getSlideDirection(int def) {
        String direction = "";
        // def picks which key is read and also serves as that key's default. Any def other than 0
        // to 3 reads nothing, so the empty string fails to parse and def is returned.
        switch (def) {
        case 0:
            direction = getString("left_to_right", "0");
            break;
        case 1:
            direction = getString("right_to_left", "1");
            break;
        case 2:
            direction = getString("top_to_bottom", "2");
            break;
        case 3:
            direction = getString("bottom_to_top", "3");
            break;
        }
        int value;
        try {
            value = Integer.parseInt(direction);
        } catch (NumberFormatException e) {
            value = def;
        }
        return value;
    }

    /**
     * @param context Context instance.
     * @return The theme color used in the current theme
     */
    public static int getThemeColor(Context context) {
        int color;
        try {
            color = Integer.parseInt(getString("theme_color", "0"));
        } catch (NumberFormatException e) {
            color = 0;
        }
        // The stored index is used directly, so an index outside the array throws
        // ArrayIndexOutOfBoundsException instead of falling back.
        return context.getResources().getIntArray(R.array.color_rgbvalues_list)[color];
    }

    /**
     * @param context Context instance.
     * @return The color value at the given position of the color list
     */
    public static int getColorValue(Context context, int position) {
        return context.getResources().getIntArray(R.array.color_rgbvalues_list)[position];
    }

    /**
     * Boolean to use a solid action bar.
     */
    public static boolean isSolidActionBar() {
        return getBoolean("solid_action_bar", true);
    }

    /**
     * Boolean to tint the status bar.
     */
    public static boolean isTintedStatusBar() {
        return getBoolean("tinted_status_bar", true);
    }

    /**
     * Boolean to pause on disconnection
     */
    public static boolean isPauseOnDisconnect() {
        return getBoolean("pause_on_disconnect", true);
    }

    /**
     * Boolean to resume playback on connection
     */
    public static boolean isResumeOnConnect() {
        return getBoolean("resume_on_connect", true);
    }

    /**
     * Boolean to obey the headset
     */
    public static boolean isObeyHeadset() {
        return getBoolean("obey_headset", true);
    }

    /**
     * Boolean that enables pausing when a list is scrolled
     */
    public static boolean isPauseOnScroll() {
        return getBoolean("pause_on_scroll", false);
    }

    /**
     * Boolean that enabled initials in the place holder
     */
    public static boolean isLetterPlaceholder() {
        return getBoolean("letter_placeholder", false);
    }

    /**
     * Boolean to interpret if the music player will use Simple Last.fm Scrobbler
     * to scrobble tracks.
     */
    public static boolean isSimpleLastFm() {
        return getBoolean("simple_last_fm", simpleLastFmDefault);
    }

    /**
     * Load the 3-row grid setting for the "music browser." This will display
     * three items on a single row.
     */
    public static boolean threeRowGrid = false;

    public static void loadThreeRowGrid() {
        threeRowGrid = getBoolean("three_row_grid", false);
    }

    /**
     * @return True if the player should pause music when a phone rings.
     */
    public static boolean isPauseOnPhoneCall() {
        return getBoolean("pause_on_phone_call", pauseOnPhoneCallDefault);
    }

    /**
     * These Boolean defaults are static finals initialized in textual order. The getters only run
     * after class initialization finishes, so they always see the values set here.
     */
    private static final Boolean pauseOnPhoneCallDefault = true;

    /**
     * @return True if the player should pause music when focus is lost.
     */
    public static boolean isPauseOnFocusLost() {
        return getBoolean("pause_on_focus_lost", pauseOnFocusLostDefault);
    }

    private static final Boolean pauseOnFocusLostDefault = true;
    
    /**
     * @return True if the player should resume music after a phone call.
     */
    public static boolean isResumeAfterPhoneCall() {
        return getBoolean("resume_after_phone_call", resumeAfterPhoneCallDefault);
    }

    private static final Boolean resumeAfterPhoneCallDefault = true;
    
    /**
     * @return True if the shadow divider should be displayed. False if not.
     */
    public static boolean isShowDivider() {
        return getBoolean("show_divider", false);
    }

    /**
     * @return True if the player should take its color from the album art.
     */
    public static boolean isAlbumArtColorPlayer() {
        return getBoolean("album_art_color_player", true);
    }

    /**
     * @return True if other apps should be ignored.
     */
    public static boolean isIgnoreOtherApps() {
        return getBoolean("ignore_other_apps", ignoreOtherAppsDefault);
    }

    private static final Boolean ignoreOtherAppsDefault = false;

    /**
     * @return True if the cards view is used. False, for a list view.
     */
    public static boolean isUseCardList() {
        return getBoolean("use_card_list", true);
    }

    /**
     * @return True if the SeekBar thumb should be visible.
     */
    public static boolean isShowSeekbarThumb() {
        return getBoolean("show_seekbar_thumb", true);
    }

    /**
     * @return True if the screen should be kept on.
     */
    public static boolean isKeepScreenOn() {
        return getBoolean("keep_screen_on", false);
    }

    /**
     * @return Chosen tabs for tab adapter.
     */
    public static String getChosenTabs() {
        // A set has no defined order, so the result is a bracketed, comma-separated list in
        // whatever order the set gives, for example "[0, 2, 1]". The fallback "0123456", for no
        // choice or an empty one, has no brackets or commas, so callers see two different formats.
        Set<String> chosenTabs = SharedPreferenceCompat.getStringSet(prefs, "choose_tabs", null);
        final String array;
        if (chosenTabs != null && !chosenTabs.isEmpty()) {
            array = Arrays.toString(chosenTabs.toArray(new String[0]));
        } else {
            array = "0123456";
        }
        return array;
    }

    /**
     * @return True if ascending order is used. False if not.
     */
    public static boolean isAscending(String key) {
        // Stored value 0 means ascending and 1 means descending; a missing key counts as
        // descending.
        return getInt(key, 1) == 0;
    }

    public static boolean isDescending(String key) {
        return getInt(key, 1) == 1;
    }

    /**
     * Sets descending sort order.
     */
    public static void setDescending(String key) {
        setInt(key, 1);
    }

    /**
     * Sets ascending sort order.
     */
    public static void setAscending(String key) {
        setInt(key, 0);
    }

    /**
     * @return True if the artwork should be constrained to an uniform size. False if not.
     */
    public static boolean isCropAlbumArt() {
        return getBoolean("crop_album_art", true);
    }

    /**
     * @return True if artwork should be loaded. False if not.
     */
    public static boolean isLoadAlbumArt() {
        return getBoolean("load_album_art", true);
    }

    /**
     * @return True if the "use" setting is enabled. False if not.
     */
    public static boolean isUseEnabled() {
        return getBoolean("use", true);
    }

    /**
     * @return True if the "use_list" setting is enabled. False if not.
     */
    public static boolean isUseList()
    {
        return getBoolean("use_list", false);
    }

    /**
     * Used to stop playback after each song.
     */
    public static boolean isStopAfterEachSong() {
        return getBoolean("stop_after_each_song", false);
    }

    /**
     * @return The sort order for the artists list
     */
    public static final String getArtistSortOrder() {
        return getString("artist_sort_order", MediaStore.Audio.Media.ARTIST_KEY);
    }

    public static void setArtistSortOrder(String order) {
        setString("artist_sort_order", order);
    }

    public static void setAlbumSortOrder(String order) {
        final String orderName = "album_sort_order";
        // Save the order the user chose
        setString(orderName, order);
    }

    public static final String getAlbumSortOrder() {
        return getString("album_sort_order", MediaStore.Audio.Media.ALBUM_KEY);
    }

    public static void setSongSortOrder(String order) {
        final String orderName = "song_sort_order";
        // Save the order the user chose
        setString(orderName, order);
        // The chosen order is also passed on to MusicUtils.setSongSortOrder each time it is saved.
        MusicUtils.setSongSortOrder(order);
    }

    public static final String getSongSortOrder() {
        return getString("song_sort_order", MediaStore.Audio.Media.TITLE_KEY);
    }
    
    private static final Boolean simpleLastFmDefault = false;
    
    private static final Boolean scrobbleDefault = false;

}
