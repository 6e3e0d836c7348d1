/*
 * Builds and removes the foreground notification for MusicService. showNotification picks a layout
 * by platform level: below Honeycomb a plain RemoteViews notification with title and artist,
 * otherwise a compact custom view with play, next, previous and collapse buttons, plus an expanded
 * view from Jelly Bean on. Each button fires a broadcast PendingIntent from createActionIntent,
 * and tapping the body opens MainActivity with a notify extra. Both paths and hideNotification use
 * notification id 1, so a later show replaces the earlier one and hide removes whichever was
 * posted.
 */
package us.lanlelin.winmusicmusicplayer.notification;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import us.lanlelin.winmusicmusicplayer.MusicService;
import us.lanlelin.winmusicmusicplayer.R;
import us.lanlelin.winmusicmusicplayer.activities.MainActivity;
import us.lanlelin.winmusicmusicplayer.helpers.AppUtils;

@SuppressLint("NewApi")
public final class NotificationController {

	private final MusicService service;

	private final NotificationManager notificationManager;

	/**
	 * Set only on the Honeycomb-and-later path and cleared by hideNotification; the legacy path
	 * keeps its notification in a local.
	 */
	private Notification notification = null;

	private RemoteViews compactView;
	private RemoteViews expandedView;

	public NotificationController(MusicService service) {

		this.service = service;

		notificationManager = (NotificationManager) this.service
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Meant to be called again on each track or play-state change; every call rebuilds all views
	 * from scratch, and isPlaying only picks the pause or play drawable for the play button.
	 */
	public final void showNotification(String album, String artistName,
			String trackName, Bitmap largeImg, boolean isPlaying) {

		if (!AppUtils.isHoneycombOrLater()) {
			RemoteViews view = new RemoteViews(this.service.getPackageName(),
					R.layout.notification);

			view.setImageViewResource(R.id.image,
					R.drawable.ic_launcher_app_icon);
			view.setTextViewText(R.id.title, trackName);
			// Only this legacy branch substitutes the unknown-artist string for a null artist; the
			// newer branch passes artistName through as is.
			view.setTextViewText(
					R.id.line_two,
					artistName == null ? this.service
							.getString(R.string.unknown_artist_name)
							: artistName);

			Notification legacy = new Notification();
			legacy.contentView = view;
			legacy.flags |= Notification.FLAG_ONGOING_EVENT;
			legacy.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
			legacy.icon = R.drawable.ic_launcher_app_icon;
			legacy.contentIntent = createContentIntent();

			// Posted with notify and then promoted with startForeground under the same id 1, so a
			// single notification entry results.
			this.notificationManager.notify(1, legacy);

			this.service.startForeground(1, legacy);
		} else {
			this.compactView = new RemoteViews(this.service.getPackageName(),
					R.layout.notification);
			this.notification = new NotificationCompat.Builder(this.service)
					.setSmallIcon(R.drawable.ic_launcher_app_icon)
					.setContentIntent(createContentIntent())
					.setPriority(NotificationCompat.PRIORITY_DEFAULT)
					.setContent(this.compactView).setOngoing(true)
					.setOnlyAlertOnce(true).setWhen(0).build();
			// Codes 1 to 4 map to the play/pause, next, previous and stop broadcasts in
			// createActionIntent, so the collapse button sends stop.
			this.compactView.setOnClickPendingIntent(R.id.notification_base_play, createActionIntent(1));
			this.compactView.setOnClickPendingIntent(R.id.notification_base_next, createActionIntent(2));
			this.compactView.setOnClickPendingIntent(R.id.notification_base_previous, createActionIntent(3));
			this.compactView.setOnClickPendingIntent(R.id.notification_base_collapse, createActionIntent(4));

			this.compactView.setImageViewResource(R.id.notification_base_play, isPlaying ? R.drawable.btn_pause_light_widgets : R.drawable.btn_play_light_widgets);
			this.compactView.setTextViewText(R.id.notification_base_line_one, trackName);
			this.compactView.setTextViewText(R.id.notification_base_line_two, artistName);

			this.compactView.setImageViewBitmap(R.id.notification_base_image, largeImg);

			// bigContentView exists from Jelly Bean on, so devices between Honeycomb and Jelly
			// Bean show only the compact view.
			if (AppUtils.isJellyBeanOrLater()) {
				this.expandedView = new RemoteViews(this.service.getPackageName(),R.layout.notification_template_expanded_base);
				this.notification.bigContentView = this.expandedView;

				this.expandedView.setOnClickPendingIntent(R.id.notification_expanded_base_play, createActionIntent(1));
				this.expandedView.setOnClickPendingIntent(R.id.notification_expanded_base_next, createActionIntent(2));
				this.expandedView.setOnClickPendingIntent(R.id.notification_expanded_base_previous, createActionIntent(3));
				this.expandedView.setOnClickPendingIntent(R.id.notification_expanded_base_collapse, createActionIntent(4));

				this.expandedView.setImageViewResource(R.id.notification_expanded_base_play, isPlaying ? R.drawable.btn_pause_light_widgets : R.drawable.btn_play_light_widgets);
				this.expandedView.setTextViewText(R.id.notification_expanded_base_line_one, trackName);
				this.expandedView.setTextViewText(R.id.notification_expanded_base_line_two, artistName);
				this.expandedView.setTextViewText(R.id.notification_expanded_base_line_three, album);

				this.expandedView.setImageViewBitmap(R.id.notification_expanded_base_image, largeImg);
			}

			// The views were filled after build(); the notification only reaches the system here,
			// once all its content is set.
			this.service.startForeground(1, this.notification);
		}
	}

	public final void hideNotification() {
		// stopForeground(true) drops foreground state and its notification, while cancel(1) also
		// clears the entry posted by notify on the legacy path.
		this.service.stopForeground(true);

		this.notificationManager.cancel(1);

		this.notification = null;
	}

	/**
	 * With request code 1 and flags 0, a repeat call returns the existing PendingIntent for an
	 * equal Intent rather than a new one.
	 */
	private final PendingIntent createContentIntent() {
		Intent nowPlayingIntent = new Intent(this.service,
				MainActivity.class).putExtra("notify", true);

		return PendingIntent.getActivity(this.service, 1, nowPlayingIntent, 0);
	}

	// 1 = play/pause, 2 = next, 3 = previous, 4 = stop
	private final PendingIntent createActionIntent(int action) {
		PendingIntent intent = null;
		switch (action) {
		case 1:
			Intent playPauseIntent = new Intent("MusicService.TOGGLEPLAYPAUSE");

			intent = PendingIntent.getBroadcast(this.service, 1,
					playPauseIntent, 0);

			break;
		case 2:
			Intent nextIntent = new Intent("MusicService.NEXT");

			intent = PendingIntent.getBroadcast(this.service, 2, nextIntent, 0);

			break;
		case 3:
			Intent prevIntent = new Intent("MusicService.PREV");

			intent = PendingIntent.getBroadcast(this.service, 3, prevIntent, 0);

			break;
		case 4:
			Intent stopIntent = new Intent("MusicService.STOP");

			intent = PendingIntent.getBroadcast(this.service, 4, stopIntent, 0);

			break;
		}

		return intent;
	}

}
