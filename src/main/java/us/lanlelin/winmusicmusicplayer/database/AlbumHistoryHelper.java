/*
 * Opens a separate SQLite database for album play history, with one table holding album id, name,
 * artist, song count, year and time played. getInstance returns one shared helper built on the
 * application context, and any schema version change drops and recreates the table, losing its
 * rows.
 */
package us.lanlelin.winmusicmusicplayer.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class AlbumHistoryHelper extends SQLiteOpenHelper
{
	public static final String DB_NAME = "albumhistory.db";  
    public static final String TABLE_NAME = "albumhistory";
	public static final String COL_1 = "albumid";
	public static final String COL_2 = "itemname";
	public static final String COL_3 = "artistname";
	public static final String COL_4 = "albumsongcount";
	public static final String COL_5 = "albumyear";
	public static final String COL_6 = "timeplayed";
	
  	private static final int VERSION = 1; 

	private static AlbumHistoryHelper instance = null;

	private AlbumHistoryHelper(Context context)
	{
		super(context, DB_NAME, null, VERSION);
	}

	@Override
	public final void onCreate(SQLiteDatabase database)
	{
		
		// Only the year column may be null; an insert that leaves out any other column fails its
		// NOT NULL constraint.
		database.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" + COL_1 + " LONG NOT NULL,"
           + COL_2 + " TEXT NOT NULL," + COL_3 + " TEXT NOT NULL," + COL_4 + " TEXT NOT NULL," + COL_5 + " TEXT," + COL_6 + " LONG NOT NULL);");
		
	}

	

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}

	
	/**
	 * Synchronized so concurrent first calls build a single helper; keeping the application
	 * context means no activity is held by the static field.
	 */
	public static synchronized AlbumHistoryHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AlbumHistoryHelper(context.getApplicationContext());
        }

        return instance;
    }
    
}
