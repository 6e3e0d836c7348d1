/*
 * Formats track durations and file sizes as short display strings.
 */
package us.lanlelin.winmusicmusicplayer.helpers;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public final class FormatUtils {
	private static NumberFormat timeFormat = new DecimalFormat("00");

	public static String formatDuration(final int miliseconds) {
		// Minutes are not wrapped into hours: 125000 ms gives 2:05 and 3725000 ms gives 62:05;
		// leftover milliseconds are dropped.
		final int minute = miliseconds / 60000;
		final int sec = miliseconds % 60000 / 1000;

		return minute + ":" + timeFormat.format(sec);
	}

	public static String formatFileSize(final long size) {
		final String[] units = { "Bytes", "KB", "MB", "GB" };
		double fSize = size;

		int index = 0;
		// The thresholds are strictly greater, so exactly 1024 shows as 1024 Bytes while 1536
		// shows as 1.5 KB; at most two decimals appear.
		if (size > 1073741824) {
			fSize = size / 1073741824.0;
			index = 3;
		} else if (size > 1048576) {
			fSize = size / 1048576.0;
			index = 2;
		} else if (size > 1024) {
			fSize = size / 1024.0;
			index = 1;
		}
		final DecimalFormat decimalFormat = new DecimalFormat("###.##");
		return decimalFormat.format(fSize) + " " + units[index];
	}
}
