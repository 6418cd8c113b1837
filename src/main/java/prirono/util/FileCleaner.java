/*
 * Deletes the lowest-sorted files whose names start with a prefix once their count reaches a
 * limit. The three-argument form lists the directory and passes the names to the four-argument
 * form, which filters, sorts and deletes them.
 */
package prirono.util;

import java.io.File;

import prirono.Log2;
import prirono.collection.util.CircularBuffer;
import prirono.collection.util.Comparators;

public final class FileCleaner
{
	public static final File CURRENT_DIR = new File(".");

	public static void deleteOldFiles(File path, String[] list, String mask, int maxSize)
	{
		final CircularBuffer buffer = new CircularBuffer(list.length);
		for (int i = 0; i < list.length; ++i)
		{
			if (list[i].startsWith(mask))
			{
				buffer.add(list[i]);
			}
		}
		final String[] files = new String[buffer.size()];
		buffer.copyTo(files);

		// Nothing is deleted when maxSize is zero or negative or when there are fewer matches than
		// maxSize, but exactly maxSize matches still removes one.
		if (files == null || maxSize <= 0 || files.length < maxSize)
		{
			return;
		}
		Log2.log((Object) ("{%]2JI" + files.length + "{%]bO0" + mask + "{%]hm2" + path.getAbsolutePath() + "{%]1vo"), 15,
				"{%]kSQ");
		ArrayUtils.sortArrayWith(files, Comparators.byCharKey);
		// Deletes indices 0 through length - maxSize inclusive, so 10 matches with maxSize 4
		// remove 7 names and keep 3.
		for (int i = 0, len = files.length - maxSize; i <= len; ++i)
		{
			new File(path, files[i]).delete();
		}
	}

	public static void deleteOldFiles(File path, String mask, int maxSize)
	{
		// File.list returns null when path is not a directory or cannot be read, and such paths
		// are left alone.
		final String list[] = path.list();
		if (list == null)
		{
			return;
		}

		deleteOldFiles(path, list, mask, maxSize);
	}
}
