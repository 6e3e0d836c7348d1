package us.lanlelin.winmusicmusicplayer.model;

/**
 * Holds one track row for list display. Every field except id is set after construction and can be
 * null or zero until a setter runs.
 */
public final class TrackEntry
{
	private final long id;
	private int trackNumber;
	private String title;
	private String path;
	private String artist;
	private int duration;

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
    
    public final void setTitle(String title)
	{
        this.title = title;
    }
    
    public final String getTitle()
	{
        return title;
    }

    public final void setPath(String path) {
    	this.path = path;
    }

    public final void setDuration(int duration) {
    	this.duration = duration;
    }

    public final int getDuration() {
    	return duration;
    }

    public final String getPath() {
    	return path;
    }

    public final void setTrackNumber(int trackNumber) {
    	this.trackNumber = trackNumber;
    }

    public final int getTrackNumber() {
    	return trackNumber;
    }

    public final void setArtist(String artist) {
    	this.artist = artist;
    }

    public final String getArtist() {
    	return artist;
    }
    
}
