package us.lanlelin.winmusicmusicplayer;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.images.Artwork;
import org.jaudiotagger.tag.images.ArtworkFactory;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.imageio.ImageIO;

/** Writes small silent audio files (built here, never fetched) and tags them with jaudiotagger. */
public final class AudioFiles {
	private static final Logger TAGGER_LOG = Logger.getLogger("org.jaudiotagger"); // kept: its level is set quiet

	private AudioFiles() {
	}

	/**
	 * Writes about one second of silence to file: MPEG-1 Layer III when the name ends with ".mp3", 16-bit PCM WAV
	 * otherwise. Then sets the tags that are given: null strings and numbers ≤ 0 are left out; artRgb is the colour
	 * of an embedded 8x8 PNG cover (0 = none; use 0xFF000000 for black).
	 */
	public static File write(File file, String title, String artist, String album, String genre, int track, int year,
			String lyrics, int artRgb) throws Exception {
		// Turned off before the read and the commit below, which go through this logger.
		TAGGER_LOG.setLevel(Level.OFF);
		// Makes subfolders as needed, as for "sub/d.mp3".
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(file.getName().endsWith(".mp3") ? silentMp3() : silentWav());
		}
		AudioFile audio = AudioFileIO.read(file);
		Tag tag = audio.getTagOrCreateAndSetDefault();
		// Parallel to keys below. A track or year of 0 or less becomes null and is skipped.
		String[] values = {title, artist, album, genre, track > 0 ? "" + track : null, year > 0 ? "" + year : null, lyrics};
		FieldKey[] keys = {FieldKey.TITLE, FieldKey.ARTIST, FieldKey.ALBUM, FieldKey.GENRE, FieldKey.TRACK,
				FieldKey.YEAR, FieldKey.LYRICS};
		for (int i = 0; i < keys.length; i++) {
			if (values[i] != null) {
				tag.setField(keys[i], values[i]);
			}
		}
		// 0 means no cover. The image has no alpha, so 0xFF000000 draws black while staying
		// non-zero.
		if (artRgb != 0) {
			Artwork art = ArtworkFactory.getNew();
			art.setBinaryData(png(artRgb));
			art.setMimeType("image/png");
			art.setPictureType(3); // front cover
			tag.setField(art);
		}
		// Writes the tags into the file on disk.
		audio.commit();
		return file;
	}

	/** 40 frames of 32 kbit/s 44.1 kHz mono: 104 bytes each, a header then zero side info and data, which is silence. */
	static byte[] silentMp3() {
		// A frame is 144 × 32000 / 44100 = 104.49 bytes, so 104 bytes with no padding. 40 frames ×
		// 1152 samples / 44100 Hz ≈ 1.04 s.
		byte[] data = new byte[40 * 104];
		for (int i = 0; i < data.length; i += 104) {
			data[i] = (byte) 0xFF;
			data[i + 1] = (byte) 0xFB; // MPEG-1, Layer III, no CRC
			data[i + 2] = 0x10;        // 32 kbit/s, 44.1 kHz, no padding
			data[i + 3] = (byte) 0xC4; // mono, original
		}
		return data;
	}

	/** One second of 8 kHz 16-bit mono PCM silence. */
	static byte[] silentWav() {
		// 8000 samples × 2 bytes = 16000 bytes, one second. The buffer starts zeroed, so the data
		// is silence.
		int n = 16000;
		ByteBuffer b = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
		// The RIFF size is the file length minus 8: 44 + n - 8 = 36 + n. The fmt chunk holds 16
		// bytes: PCM, 1 channel, 8000 Hz, 16000 bytes per second, 2-byte blocks, 16 bits.
		b.put("RIFF".getBytes()).putInt(36 + n).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
				.putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
				.put("data".getBytes()).putInt(n);
		return b.array();
	}

	static byte[] png(int rgb) throws IOException {
		BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
		// i % 8 and i / 8 cover all 64 pixels of the 8x8 image.
		for (int i = 0; i < 64; i++) {
			image.setRGB(i % 8, i / 8, rgb);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
