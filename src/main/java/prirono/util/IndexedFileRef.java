/*
 * Pairs a SourceLocation with an integer depth that starts at one, and describes itself by
 * formatting the location with that depth. Depth changes return new instances, leaving this one as
 * it was.
 */
package prirono.util;

import java.io.File;

/**
    IndexedFileRef refers to a SourceLocation together with a depth.
*/

public final class IndexedFileRef extends FileRef
{
	public IndexedFileRef (String name)
	{
		this (new SourceLocation (name));
	}

	public IndexedFileRef (File file)
	{
		this (new SourceLocation (file));
	}

	public IndexedFileRef (SourceLocation loc)
	{
		this.location = loc;
		this.depth = 1;
	}

	private IndexedFileRef (SourceLocation loc, int depth)
	{
		this.location = loc;
		this.depth = depth;
	}

	public final IndexedFileRef deeper ()
	{
		return new IndexedFileRef (location, depth+1);
	}

	@Override public FileRef withDepth (int axe)
	{
		return withDepthBy (axe);
	}

	/**
	 * A change of zero returns this without allocating; any other value, negative included, is
	 * added to the depth.
	 */
	public final IndexedFileRef withDepthBy (int axe)
	{
		if (axe != 0)
			return new IndexedFileRef (location, depth+axe);
		return this;
	}

	@Override public final String describe ()
	{
		return location.formatWithLine (depth);
	}

	@Override public FileRef child ()
	{
		return deeper();
	}

	@Override public File file ()
	{
		// The file comes straight from the location.
		return location.file;
	}

	public final SourceLocation location;
	private final int depth;
}
