package us.lanlelin.winmusicmusicplayer.model;

import android.net.Uri;

import java.io.File;

import us.lanlelin.winmusicmusicplayer.helpers.FormatUtils;

/**
 * Holds one playable song. The id is fixed; everything else is filled in by setters or by the
 * six-argument constructor.
 */
public final class Song {
	
	private final long id;
	private String title;
	private int duration;
	private String path;
	private String albumArt;
	private String album;
	private String artist;
	private int playState;
    /**
     * This is boxed, so it stays null when only the one-argument constructor has run.
     */
    private Long albumId;
    private String mimeType;
    private String genre;
	private String albumArtist;
	private long addedTime;

	public Song(long id) {
		this.id = id;
	}
	
	/**
	 * The albumArtId argument is stored as the album id.
	 */
	public Song(long id, String title, String album, String artist, int duration, long albumArtId) {
		this.id = id;
		this.album = album;
		this.title = title;
		this.artist = artist;
		this.duration = duration;
		this.albumId = albumArtId;
	}
	
	public final long getId() {
		return id;
	}
	
	public final String getTitle() {
		return 	title;
	}
	
	public final void setTitle(String title) {
		this.title = title;
	}
	
	public final void setPlayState(int play_state) {
		this.playState = play_state;
	}
	
	public final int getDuration() {
		return duration;
	}
	
	public final void setGenre(String genre) {
		this.genre = genre;
	}
	
	public final String getAlbumArtist() {
		return albumArtist;
	}
	
	public final void setAlbumArtist(String albumArtist) {
		this.albumArtist = albumArtist;
	}
	
	public final void setDuration(int duration) {
		this.duration = duration;
	}
	
	public final String getPath() {
		return path;
	}
	
	public final void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}
	
	public final void setPath(String path) {
		this.path = path;
	}
	
	public final String getDurationText() {
		return FormatUtils.formatDuration(duration);
	}
	
	public final void setAlbumArt(String albumArtPath) {
		this.albumArt = albumArtPath;
	}
	
	/**
	 * Requires the path to be set first, because File rejects a null path.
	 */
	public final Uri getUri() {
		return Uri.fromFile(new File(path));
    }
	
	public final void setAlbum(String album) {
		this.album = album;
	}

   public final String getAlbum() {
	   return album;
   }
	
	public final void setArtist(String artist) {
		this.artist = artist;
	}
	
	public final String getArtist() {
		return artist;
	}
	
	/**
	 * Call this only after an album id is set. Unboxing a null albumId throws
	 * NullPointerException.
	 */
	public final long getAlbumId() {
		return albumId;
	}
	
	public final void setAlbumId(long albumId) {
		 this.albumId = albumId;
	 }
	
	public final long getAddedTime() {
		return addedTime;
	}
	
	public final void setAddedTime(long addedTime) {
		this.addedTime = addedTime;
	}
}
