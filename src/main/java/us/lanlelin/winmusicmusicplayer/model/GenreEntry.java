/*
 * Holds one genre row: an id fixed at construction plus a name and count that stay null and zero
 * until their setters run.
 */
package us.lanlelin.winmusicmusicplayer.model;

public final class GenreEntry
{
	private final long id;
	private String name;
	private int count;
	
	public GenreEntry(long id)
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
	
	public final void setCount(int count)
	{
		this.count = count;
	}
	
	public final int getCount()
	{
		return count;
	}

}
