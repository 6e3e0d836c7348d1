/*
 * Delegates to the text-drawable library's shared default ColorGenerator, so every call draws from
 * that one generator.
 */
package us.lanlelin.winmusicmusicplayer.helpers;

import com.amulyakhare.textdrawable.util.ColorGenerator;

// Supplies random colors for placeholder drawables.
public final class ColorHelper {
	private static ColorGenerator colorGenerator = ColorGenerator.DEFAULT;

	public static int randomColor() {
		return colorGenerator.getRandomColor();
	}
}
