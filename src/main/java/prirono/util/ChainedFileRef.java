/*
 * Joins two references so that the description shows both, joined by an arrow, and the file comes
 * from the second reference, falling back to the first.
 */
package prirono.util;

import java.io.File;

public final class ChainedFileRef extends FileRef
{
	/**
	 * If either argument is null, the other is returned unchanged, so nothing is allocated.
	 */
	public static FileRef chain (FileRef a, FileRef b)
	{
		if (a == null)
			return b;
		if (b == null)
			return a;
		return new ChainedFileRef (a, b);
	}

	@Override public File file ()
	{
		File ret = second.file();
		if (ret != null)
			return ret;
		return first.file();
	}

	@Override public String describe ()
	{
		return first.describe()+ " -> " + second.describe();
	}

	public ChainedFileRef (FileRef a, FileRef b)
	{
		first = a;
		second = b;
	}

	public final FileRef first, second;
}
