/*
 * Stores favourite songs in their own SQLite database, one row per song id with names, a play
 * count, duration and album id. getInstance hands out a single process-wide helper built on the
 * application context. saveFavourite reads any existing count, then deletes and reinserts the row
 * inside a transaction with the count raised by one; findFavourite checks whether a row exists and
 * removeFavourite deletes by id. A schema version change drops the table, so saved favourites do
 * not survive an upgrade.
 */
package us.lanlelin.winmusicmusicplayer.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class FavouritesHelper extends SQLiteOpenHelper
{
	private static final String DB_NAME = "favourites.db";
	 public static final String COL_1 = "songid";
     public static final String COL_2 = "songname";
     public static final String COL_3 = "albumname";
     public static final String COL_4 = "artistname";
     public static final String COL_5 = "playcount";
     public static final String COL_6 = "duration";
     public static final String COL_7 = "album_id";
	 public static final String TABLE_NAME = "favorites";
	 private static final int VERSION = 2;

	private static FavouritesHelper instance = null;

	private FavouritesHelper(Context context)
	{
		super(context, DB_NAME, null, VERSION);
	}

	@Override
	public final void onCreate(SQLiteDatabase database)
	{
		database.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" + COL_1 + " LONG NOT NULL,"
        + COL_2 + " TEXT NOT NULL," + COL_3 + " TEXT NOT NULL," + COL_4 + " TEXT NOT NULL," + COL_5 + " LONG NOT NULL," + COL_6 + " LONG NOT NULL," + COL_7 + " LONG NOT NULL);");
		
	}

	

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}


	/**
	 * Synchronized so concurrent first calls create only one helper; the application context is
	 * stored rather than the caller's, so no activity is held by the static field.
	 */
	public static synchronized FavouritesHelper getInstance(Context context) {
        if (instance == null) {
            instance = new FavouritesHelper(context.getApplicationContext());
        }

        return instance;
    }
    
    /**
     * A null song id or any null name makes the call a silent no-op; duration and album id are
     * primitives and are always stored.
     */
    public final void saveFavourite(Long songId, String songname, String albumname, String artistname, long duration, long albumId) {
        if (songId == null) return;
        if (songname == null) return;
        if (albumname == null) return;
        if (artistname == null) return;

        // Stays 0 when no row matches, so the row written below gets a count of 1.
        Long existingCount = 0L;
        // For a negative song id the lookup is skipped and the count starts over at 1.
        if (songId > -1L) {
            Cursor checkCursor = getReadableDatabase().query(TABLE_NAME, new String[] {
                COL_1, COL_2, COL_3, COL_4, COL_5, COL_6, COL_7
            }, COL_1+ "=?", new String[] {
                String.valueOf(songId)
            }, null, null, null, null);

            if (checkCursor != null && checkCursor.moveToFirst()) {
                // A row with playcount 4 sets existingCount to 4, which the new row stores as 5; a
                // missing row or a stored 0 both end up as 1.
                existingCount = checkCursor.getLong(checkCursor.getColumnIndexOrThrow(COL_5));
                checkCursor.close();
            } else {
                if (checkCursor != null) {
                    checkCursor.close();
                }
            }
        }

        final SQLiteDatabase database = getWritableDatabase();
        ContentValues contentValues = new ContentValues(7);
        // The delete and insert share one transaction so the song never appears missing between
        // them; the count lookup above runs before it.
        database.beginTransaction();

        contentValues.put(COL_1, songId);
        contentValues.put(COL_2, songname);
        contentValues.put(COL_3, albumname);
        contentValues.put(COL_4, artistname);
        contentValues.put(COL_5, (existingCount == 0L) ? 1L : existingCount + 1L);
        contentValues.put(COL_6, duration);
        contentValues.put(COL_7, albumId);

        // Deleting first keeps at most one row per song id, since the table has no primary or
        // unique key on songid.
        database.delete(TABLE_NAME, COL_1 + " = ?", new String[] {
            String.valueOf(songId)
        });
        database.insert(TABLE_NAME, null, contentValues);

        // Marking success before endTransaction is what commits both statements; without it
        // endTransaction rolls them back.
        database.setTransactionSuccessful();
        database.endTransaction();
    }
	
	/**
	 * Returns the songid when a row exists, and null when it is missing or the song id is negative.
	 * The song id must not be null, because it is unboxed.
	 */
	public final Long findFavourite(Long songId) {
        Long foundId = null;
        if (songId > -1) {
            final Cursor cursor = getReadableDatabase().query(TABLE_NAME, new String[] {
                COL_1, COL_2, COL_3, COL_4, COL_5, COL_6, COL_7
            }, COL_1 + "=?", new String[] {
                String.valueOf(songId)
            }, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                foundId = cursor.getLong(cursor.getColumnIndexOrThrow(COL_1));
                cursor.close();
            } else {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return foundId;
    }

    /**
     * Deleting an id that has no row removes nothing; taking a primitive means null cannot reach
     * the query.
     */
    public final void removeFavourite(long songId) {
        getWritableDatabase().delete(TABLE_NAME, COL_1 + " = ?", new String[] {
            String.valueOf(songId)
        });
    }
}
