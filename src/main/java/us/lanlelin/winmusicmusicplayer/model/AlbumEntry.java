package us.lanlelin.winmusicmusicplayer.model;

/**
 * Holds one playlist row. The path is written here but never read back through this class.
 */
public final class AlbumEntry {
	
	private final long id;
	private String path;
	private int count;
	private String name;

	public AlbumEntry(long id) {
		this.id = id;
	}
	
	public final long getId() {
		return id;
	}
	
	public final void setName(String name) {
		this.name = name;
	}
	
	public final String getName() {
		return name;
	}
	
	public final void setCount(int count) {
		this.count = count;
	}
	
	public final int getCount() {
		return count;
	}
	
	public final void setPath(String path) {
		this.path = path;
	}

}
