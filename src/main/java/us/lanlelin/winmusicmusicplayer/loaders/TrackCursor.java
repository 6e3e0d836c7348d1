/*
 * Presents the current play queue as a cursor over the media store, one position per queued id in
 * queue order. loadQueue queries the media store for all queued ids sorted by _id and records
 * those ids in songIds. onMove then maps each queue position to its matching row by binary search,
 * so every queue slot that names the same song shares one inner row. Value getters read the inner
 * cursor at its current row, and requery rebuilds everything from the queue.
 */
package us.lanlelin.winmusicmusicplayer.loaders;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.AbstractCursor;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Log;

import java.util.Arrays;

import us.lanlelin.winmusicmusicplayer.helpers.MusicUtils;

@SuppressLint("NewApi")
public final class TrackCursor extends AbstractCursor {
	private static final String columnNames[] = { "_id", "title", "artist",
			"album", "duration", "album_id", "artist_id" };
	private final Context context;
	private long queueIds[], songIds[];
	private int position;
	private int count;
	private Cursor cursor;

	public TrackCursor(Context mContext) {
		context = mContext;
		loadQueue();
	}

	@Override
	public final int getCount() {
		// This is the queue length, which can exceed the inner cursor's row count when an id
		// appears more than once in the queue.
		return count;
	}

	@Override
	public final boolean onMove(int oldPosition, int newPosition) {
		boolean newPositionValid = true;

		if (oldPosition == newPosition) {
			return newPositionValid;
		}

		if (queueIds == null || songIds == null
				|| newPosition >= queueIds.length) {
			newPositionValid = false;
		} else {
			// With queue [7,3,7], the rows hold ids [3,7]; positions 0 and 2 map to row 1, and
			// position 1 maps to row 0.
			final long qid = queueIds[newPosition];
			final int sidx = Arrays.binarySearch(songIds, qid);
			cursor.moveToPosition(sidx);
			position = newPosition;
		}

		return newPositionValid;
	}

	/**
	 * When the read fails, registered observers are notified through onChange(true) and an empty
	 * string is returned; getInt and getLong do the same but return 0.
	 */
	@Override
	public final String getString(int column) {
		try {
			return cursor.getString(column);
		} catch (Exception ex) {
			onChange(true);
			return "";
		}
	}

	@Override
	public final short getShort(int column) {
		return cursor.getShort(column);
	}

	@Override
	public final int getInt(int column) {
		try {
			return cursor.getInt(column);
		} catch (Exception ex) {
			onChange(true);
			return 0;
		}
	}

	@Override
	public final long getLong(int column) {
		try {
			return cursor.getLong(column);
		} catch (Exception ex) {
			onChange(true);
			return 0;
		}
	}

	@Override
	public final float getFloat(int column) {
		return cursor.getFloat(column);
	}

	@Override
	public final double getDouble(int column) {
		return cursor.getDouble(column);
	}

	@Override
	public final int getType(int column) {
		return cursor.getType(column);
	}

	@Override
	public final boolean isNull(int column) {
		return cursor.isNull(column);
	}

	@Override
	public final String[] getColumnNames() {
		return columnNames;
	}

	@Override
	public final void deactivate() {
		if (cursor != null) {
			cursor.deactivate();
		}
	}

	@Override
	public final boolean requery() {
		// Always rebuilds from the current queue, after closing the old cursor, and reports success.
		if (cursor != null) {
			cursor.close();
		}
		loadQueue();
		return true;
	}

	@Override
	public final void close() {
		// Errors from closing the inner cursor are ignored so that super.close() still runs.
		try {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		} catch (Exception ex) {
		}
		super.close();
	}

	private void loadQueue() {
		cursor = null;
		queueIds = MusicUtils.getQueue();
		count = queueIds.length;
		Log.e("eror", count + " ");
		// An empty queue leaves cursor null and count 0.
		if (count == 0) {
			return;
		}

		// A queue of [7,3] gives the clause _id IN (7,3).
		final StringBuilder where = new StringBuilder();
		where.append("_id IN (");
		for (int i = 0; i < count; i++) {
			where.append(queueIds[i]);
			if (i < count - 1) {
				where.append(",");
			}
		}
		where.append(")");

		// Sorting by _id keeps songIds ascending, which Arrays.binarySearch, here and in onMove,
		// depends on.
		cursor = context.getContentResolver().query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columnNames,
				where.toString(), null, MediaStore.Audio.Media._ID);

		if (cursor == null) {
			count = 0;
			return;
		}

		final int crsCount = cursor.getCount();
		songIds = new long[crsCount];
		cursor.moveToFirst();
		int colidx = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
		for (int i = 0; i < crsCount; i++) {
			songIds[i] = cursor.getLong(colidx);
			cursor.moveToNext();
		}
		cursor.moveToFirst();
		// Stays -1 until onMove moves to a queue position.
		position = -1;
		Log.e("eror", crsCount + " ");

		int removed = 0;
		// Queued ids absent from songIds are the ones binarySearch reports as negative. The id -1
		// is a file that plays from outside the media store, and stays.
		for (int i = queueIds.length - 1; i >= 0; i--) {
			final long trackId = queueIds[i];
			final int crsidx = Arrays.binarySearch(songIds, trackId);
			if (crsidx < 0 && trackId != -1)

			{
				// Every queued copy of an id the media store no longer has is dropped.
				for (int at; (at = MusicUtils.getQueueIndexOf(trackId)) >= 0; removed++) {
					MusicUtils.removeFromQueue(at);
				}
			}
		}

		// After removals the queue is read again so count matches it; an emptied queue clears
		// songIds, which makes onMove report every move as invalid.
		if (removed > 0) {
			queueIds = MusicUtils.getQueue();
			count = queueIds.length;
			Log.e("eror", count + " ");
			if (count == 0) {
				songIds = null;
				return;
			}
		}

		Log.e("error 1", cursor.getCount() + " ");
	}
}
