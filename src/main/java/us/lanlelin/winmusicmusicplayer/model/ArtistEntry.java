package us.lanlelin.winmusicmusicplayer.model;

/**
 * Holds one artist row. The album count and track count stay zero until set; the track count is
 * stored but has no getter here.
 */
public final class ArtistEntry
{
	private final long id;
	private int count;
	private int trackCount;
	private String name;
	
    public ArtistEntry(long id)
	{
        this.id = id;
    }
    
    public final long getId()
	{
        return id;
    }
    
    public final void setName(String name)
	{
        this.name = name;
    }
    
    public final String getName()
	{
        return name;
    }
    
    public final void setTrackCount(int trackCount)
	{
        this.trackCount = trackCount;
    }
    
    public final void setCount(int count)
	{
        this.count = count;
    }
    
    public final int getCount()
	{
        return count;
    }

}
