package prirono.util;

import java.io.File;

/**
    FileRef describes a location.
*/

public abstract class FileRef implements SourceLocated
{
	/**
	    Returns the file this reference points to, or null
	    if there is none.
	*/
	public File file ()
	{
		return null;
	}

	/**
	    Returns a FileRef with its depth changed by the given amount.
	    This default implementation returns this.
	*/
	public FileRef withDepth (int depth)
	{
		// Subclasses that do not override this ignore depth changes, so child() then returns the
		// same reference.
		return this;
	}

	/**
	    Returns this FileRef one level deeper.
	*/
	public FileRef child ()
	{
		return withDepth (1);
	}

	/**
	    Returns this FileRef.
	*/
	@Override
	public final FileRef getSource ()
	{
		// A FileRef is its own source location.
		return this;
	}

	/**
	    FileRef objects will be printed as their description.
	*/
	@Override
	public final String toString ()
	{
		// describe() is left to subclasses; this method is final, so every FileRef prints as its
		// description.
		return describe();
	}
}
