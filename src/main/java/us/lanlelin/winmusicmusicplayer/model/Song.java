/*
 * Carries one track's metadata with only the id fixed; every other field comes from the full
 * constructor or from setters. getUri turns the stored file path into a file Uri and
 * getDurationText formats the duration through FormatUtils.
 */
package us.lanlelin.winmusicmusicplayer.model;

import android.net.Uri;

import java.io.File;

import us.lanlelin.winmusicmusicplayer.helpers.FormatUtils;

public final class Song {
	
	private final long id;
	private String title;
	private int duration;
	private String path;
	private String displayName;
	private String artist;
	private String album;
	private int trackNumber;
    /**
     * Boxed, so it stays null after the id-only constructor until setAlbumId or the full
     * constructor assigns it.
     */
    private Long albumId;
    private String mimeType;
    private String size;
	private String albumArtUri;
	private long artistId;

	public Song(long id) {
		this.id = id;
	}
	
	/**
	 * Leaves path, artistId and the remaining fields unset, so getUri still needs setPath first.
	 */
	public Song(long id, String title, String artist, String album, int duration, long albumId) {
		this.id = id;
		this.artist = artist;
		this.title = title;
		this.album = album;
		this.duration = duration;
		this.albumId = albumId;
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
	
	public final void setTrackNumber(int trackNumber) {
		this.trackNumber = trackNumber;
	}
	
	public final int getDuration() {
		return duration;
	}
	
	public final void setSize(String size) {
		this.size = size;
	}
	
	public final String getAlbumArtUri() {
		return albumArtUri;
	}
	
	public final void setAlbumArtUri(String albumArtUri) {
		this.albumArtUri = albumArtUri;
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
	
	public final void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	
	/**
	 * The path must be set first, because new File(null) throws NullPointerException.
	 */
	public final Uri getUri() {
		return Uri.fromFile(new File(path));
    }
	
	public final void setArtist(String artist) {
		this.artist = artist;
	}

   public final String getArtist() {
	   return artist;
   }
	
	public final void setAlbum(String album) {
		this.album = album;
	}
	
	public final String getAlbum() {
		return album;
	}
	
	/**
	 * Unboxes albumId, so calling this on a Song built with Song(long) before setAlbumId throws
	 * NullPointerException.
	 */
	public final long getAlbumId() {
		return albumId;
	}
	
	public final void setAlbumId(long albumId) {
		 this.albumId = albumId;
	 }
	
	public final long getArtistId() {
		return artistId;
	}
	
	public final void setArtistId(long artistId) {
		this.artistId = artistId;
	}
}
