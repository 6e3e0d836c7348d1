/*
 * Loads the title, artist and album of one audio row of the external media store into three text
 * fields, and writes the fields back to that row when save is tapped. onCreate builds the "_id =
 * ?" argument once from the intent and keeps it, so the query and the later update address the
 * same row. After the update it sends a refresh broadcast and closes.
 */
package us.lanlelin.winmusicmusicplayer.activities;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.EditText;

import us.lanlelin.winmusicmusicplayer.R;
import us.lanlelin.winmusicmusicplayer.helpers.Settings2;

/**
 * Edits the title, artist and album of the media-store song given by the extra "id".
 */
public class EditInfoActivity extends ActionBarActivity implements View.OnClickListener {

	/**
	 * COLUMNS and FIELDS are parallel: index i names both the column and its field, and because
	 * the query's projection is COLUMNS, cursor column i holds that same value.
	 */
	private static final String[] COLUMNS = { MediaStore.Audio.Media.TITLE,
			MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM };
	private static final int[] FIELDS = { R.id.edit_title, R.id.edit_artist, R.id.edit_album };

	/**
	 * Set in onCreate and reused by onClick, so the update can only touch the row that was loaded.
	 */
	private String[] selectionArgs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Settings2.init(this);
		// The theme must be set before super.onCreate inflates anything, or it would not apply to
		// this screen.
		setTheme(Settings2.getBaseThemeIndex() == 1 ? R.style.AppTheme_Dark : R.style.AppTheme_Light);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_info);
		// Without an "id" extra the row id is -1.
		selectionArgs = new String[] { String.valueOf(getIntent().getLongExtra("id", -1)) };
		Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				COLUMNS, "_id = ?", selectionArgs, null);
		cursor.moveToFirst();
		for (int i = 0; i < FIELDS.length; i++) {
			((EditText) findViewById(FIELDS[i])).setText(cursor.getString(i));
		}
		findViewById(R.id.save).setOnClickListener(this);
		// The cursor is only needed to fill the fields, so it is closed once they hold their text.
		cursor.close();
	}

	@Override
	public void onClick(View v) {
		ContentValues values = new ContentValues();
		for (int i = 0; i < FIELDS.length; i++) {
			values.put(COLUMNS[i], ((EditText) findViewById(FIELDS[i])).getText().toString());
		}
		getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values, "_id = ?",
				selectionArgs);
		sendBroadcast(new Intent("MusicService.REFRESH"));
		finish();
	}
}
