package us.lanlelin.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * Views the player's layouts name.
 */
public final class Views {
	private Views() {
	}

	/** The player's seek bar. */
	public static class MySeekBar extends SeekBar {
		/**
		 * This two-argument constructor lets layouts inflate the bar from XML.
		 */
		public MySeekBar(Context context, AttributeSet attrs) {
			super(context, attrs);
		}
	}
}
