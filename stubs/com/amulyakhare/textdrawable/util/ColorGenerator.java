/*
 * Stand-in for the TextDrawable library's colour generator, which no registry serves: picks a
 * colour from a fixed palette, with only the members the app calls.
 */
package com.amulyakhare.textdrawable.util;

import java.util.Random;

public class ColorGenerator {
	public static final ColorGenerator DEFAULT = new ColorGenerator(new int[] { 0xffe57373,
			0xfff06292, 0xffba68c8, 0xff9575cd, 0xff7986cb, 0xff64b5f6, 0xff4db6ac, 0xff81c784,
			0xffff8a65, 0xffa1887f });

	private final int[] colors;
	private final Random random = new Random();

	private ColorGenerator(int[] colors) {
		this.colors = colors;
	}

	public int getRandomColor() {
		return colors[random.nextInt(colors.length)];
	}
}
