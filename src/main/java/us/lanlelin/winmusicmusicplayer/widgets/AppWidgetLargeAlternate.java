package us.lanlelin.winmusicmusicplayer.widgets;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.RemoteViews;

import us.lanlelin.winmusicmusicplayer.MusicService;
import us.lanlelin.winmusicmusicplayer.R;
import us.lanlelin.winmusicmusicplayer.activities.MainActivity;
import us.lanlelin.winmusicmusicplayer.helpers.AppUtils;

/**
 * A large widget that also has shuffle and repeat buttons. It is refreshed on metadata, play state
 * and mode changes.
 */
@SuppressWarnings("deprecation")
@SuppressLint("NewApi")
public class AppWidgetLargeAlternate extends AppWidgetBase {

    private static AppWidgetLargeAlternate instance;

    /**
     * The service uses this shared instance, while the system makes its own instance for update
     * broadcasts.
     */
    public static synchronized AppWidgetLargeAlternate getInstance() {
        if (instance == null) {
            instance = new AppWidgetLargeAlternate();
        }
        return instance;
    }

    @Override
    public void onUpdate(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
        // The first update shows only the layout and buttons. The mode icons and track data arrive
        // with the service's answer.
        final RemoteViews appWidgetView = new RemoteViews(context.getPackageName(), R.layout.app_widget_large_alternate);

        // Link the buttons to their intents
        bindClickHandlers(context, appWidgetView, false);

        // Push the views to the widgets
        updateWidget(context, appWidgetIds, appWidgetView);

        // Ask the service to push a metadata update
        final Intent updateIntent = new Intent("MusicService.CMDAPPWIDUPDATE_LARGE_ALTERNATE");
        updateIntent.putExtra("appWidgetIds", appWidgetIds);
        updateIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        context.sendBroadcast(updateIntent);
    }

    /**
     * Applies the views to the given widget ids, or to all widgets of this provider when the ids are null.
     */
    private void updateWidget(final Context context, final int[] appWidgetIds, final RemoteViews appWidgetView) {
        final AppWidgetManager manager = AppWidgetManager.getInstance(context);
        if (appWidgetIds != null) {
            manager.updateAppWidget(appWidgetIds, appWidgetView);
        } else {
            manager.updateAppWidget(new ComponentName(context, getClass()), appWidgetView);
        }
    }

    /**
     * Called by the service to refresh placed widgets when metadata, play state or mode changes.
     */
    public final void onServiceAction(final MusicService service, final String action) {
        final AppWidgetManager manager = AppWidgetManager.getInstance(service);
        // If no widget of this provider is placed, nothing is built or pushed.
        if (manager.getAppWidgetIds(new ComponentName(service, getClass())).length > 0) {
            if ("MusicService.META_CHANGED".equals(action)
                    || "MusicService.PLAYSTATE_CHANGED".equals(action)
                    || "MusicService.MODE_CHANGED".equals(action)) {
                // A null id array makes updateWidget update every placed widget of this provider.
                pushUpdate(service, null);
            }
        }
    }

    /**
     * Pushes the current track info, artwork, play state and modes to the widgets.
     */
    public final void pushUpdate(final MusicService service, final int[] appWidgetIds) {
        // Get references to the widgets
        final RemoteViews appWidgetView = new RemoteViews(service.getPackageName(),
                R.layout.app_widget_large_alternate);

        final String line1 = service.getTrackName();
        final String line2 = service.getArtistName();
        final String line3 = service.getAlbumName();
        // The bitmap is set below whether or not it is null.
        final Bitmap bm = service.getAlbumArt();

        appWidgetView.setTextViewText(R.id.app_widget_large_alternate_line_one, line1);
        appWidgetView.setTextViewText(R.id.app_widget_large_alternate_line_two, line2);
        appWidgetView.setTextViewText(R.id.app_widget_large_alternate_line_three, line3);
        appWidgetView.setImageViewBitmap(R.id.app_widget_large_alternate_image, bm);

        final boolean isPlaying = service.isPlaying();
        // Set correct drawable for pause state
        if (isPlaying) {
            appWidgetView.setImageViewResource(R.id.app_widget_large_alternate_play,
                    R.drawable.btn_pause_light_widgets);
            // The content description is set only on Jelly Bean or later, as reported by AppUtils.
            // On those versions the play button's spoken label follows its icon.
            if (AppUtils.isJellyBeanOrLater()) {
                appWidgetView.setContentDescription(R.id.app_widget_large_alternate_play,
                        service.getString(R.string.accessibility_pause));
            }
        } else {
            appWidgetView.setImageViewResource(R.id.app_widget_large_alternate_play,
                    R.drawable.btn_play_light_widgets);
            if (AppUtils.isJellyBeanOrLater()) {
                appWidgetView.setContentDescription(R.id.app_widget_large_alternate_play,
                        service.getString(R.string.accessibility_play));
            }
        }

        // Set the repeat image
        switch (service.getRepeatMode()) {
            // Repeat modes 1 and 2 draw their icon tinted with the accent colour. Any other value
            // draws the plain repeat icon recoloured to opaque white.
            case 1:
                setTintedImage(appWidgetView, R.id.app_widget_large_alternate_repeat,
                        R.drawable.ic_repeat_white);
                break;
            case 2:
                setTintedImage(appWidgetView, R.id.app_widget_large_alternate_repeat,
                        R.drawable.ic_repeat_one_white);
                break;
            default:
                appWidgetView.setInt(R.id.app_widget_large_alternate_repeat, "setColorFilter", Color.WHITE);
                appWidgetView.setImageViewResource(R.id.app_widget_large_alternate_repeat,
                        R.drawable.ic_repeat_white);
                break;
        }

        // Set the shuffle image
        switch (service.getShuffleMode()) {
            // Shuffle mode 0 is white and 1 is accent-tinted. Any other value adds no image
            // action, so this push leaves the shuffle view as it was.
            case 0:
                appWidgetView.setInt(R.id.app_widget_large_alternate_shuffle, "setColorFilter", Color.WHITE);
                appWidgetView.setImageViewResource(R.id.app_widget_large_alternate_shuffle,
                        R.drawable.ic_shuffle_white);
                break;
            case 1:
                setTintedImage(appWidgetView, R.id.app_widget_large_alternate_shuffle,
                        R.drawable.ic_shuffle_white);
                break;
            default:
                break;
        }

        // Link actions buttons to intents
        bindClickHandlers(service, appWidgetView, isPlaying);

        // A full update replaces the previous RemoteViews, so the icons and click handlers above
        // are set again on every push.
        updateWidget(service, appWidgetIds, appWidgetView);
    }

    /**
     * The colour filter is set before the image resource. accentColor is read on each push, so a
     * colour change shows on the next update.
     */
    private static void setTintedImage(final RemoteViews views, final int id, final int imageRes) {
        final int color = MusicService.accentColor;
        views.setInt(id, "setColorFilter", color);
        views.setImageViewResource(id, imageRes);
    }

    /**
     * Opens MainActivity on a click on the info area or image and sends the playback actions to the service.
     */
    private static void bindClickHandlers(final Context context, final RemoteViews appWidgetView, final boolean isPlaying) {

        final ComponentName serviceName = new ComponentName(context, MusicService.class);

        // The play state does not change what a click opens; both branches bind the same activity
        // intent.
        if (isPlaying) {
            final Intent actionIntent = new Intent(context, MainActivity.class);
            // No "notify" extra is added here. Extras are not compared when a PendingIntent is
            // matched, so request code 2 keeps it apart from the other widgets' one with the extra.
            final PendingIntent pendingIntent = PendingIntent.getActivity(context, 2, actionIntent, 0);
            appWidgetView.setOnClickPendingIntent(R.id.app_widget_large_alternate_info_container,
                    pendingIntent);
            appWidgetView.setOnClickPendingIntent(R.id.app_widget_large_alternate_image, pendingIntent);
        } else {

            final Intent actionIntent = new Intent(context, MainActivity.class);
            final PendingIntent pendingIntent = PendingIntent.getActivity(context, 2, actionIntent, 0);
            appWidgetView.setOnClickPendingIntent(R.id.app_widget_large_alternate_info_container,
                    pendingIntent);
            appWidgetView.setOnClickPendingIntent(R.id.app_widget_large_alternate_image, pendingIntent);
        }

        // Shuffle and repeat actions are bound only by this widget.
        appWidgetView.setOnClickPendingIntent(R.id.app_widget_large_alternate_shuffle,
                getServicePendingIntent(context, "MusicService.SHUFFLE_ALL", serviceName));
        appWidgetView.setOnClickPendingIntent(R.id.app_widget_large_alternate_previous,
                getServicePendingIntent(context, "MusicService.PREV", serviceName));
        appWidgetView.setOnClickPendingIntent(R.id.app_widget_large_alternate_play,
                getServicePendingIntent(context, "MusicService.TOGGLEPLAYPAUSE", serviceName));
        appWidgetView.setOnClickPendingIntent(R.id.app_widget_large_alternate_next,
                getServicePendingIntent(context, "MusicService.NEXT", serviceName));
        appWidgetView.setOnClickPendingIntent(R.id.app_widget_large_alternate_repeat,
                getServicePendingIntent(context, "MusicService.REPEAT", serviceName));
    }

}
