package us.lanlelin.winmusicmusicplayer.model;

/**
 * Holds one artist row. The count and rank stay zero until set; rank is stored but has no getter
 * here.
 */
public final class ArtistEntry
{
	private final long id;
	private int count;
	private int rank;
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
    
    public final void setRank(int rank)
	{
        this.rank = rank;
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
