package us.lanlelin.winmusicmusicplayer.model;

/**
 * Holds one album row for list display. Every field except id is set after construction and can be
 * null or zero until a setter runs.
 */
public final class TrackEntry
{
	private final long id;
	private int artistSongCount;
	private String artist;
	private String artUri;
	private String album;
	private int songCount;

    /**
     * The id is fixed for the life of the entry. Only the other fields can change.
     */
    public TrackEntry(long id)
	{
        this.id = id;
    }
    
    public final long getId()
	{
        return id;
    }
    
    public final void setArtist(String artist)
	{
        this.artist = artist;
    }
    
    public final String getArtist()
	{
        return artist;
    }

    public final void setArtUri(String artUri) {
    	this.artUri = artUri;
    }

    public final void setSongCount(int songCount) {
    	this.songCount = songCount;
    }

    public final int getSongCount() {
    	return songCount;
    }

    public final String getArtUri() {
    	return artUri;
    }

    public final void setArtistSongCount(int artistSongCount) {
    	this.artistSongCount = artistSongCount;
    }

    public final int getArtistSongCount() {
    	return artistSongCount;
    }

    public final void setAlbum(String album) {
    	this.album = album;
    }

    public final String getAlbum() {
    	return album;
    }
    
}
