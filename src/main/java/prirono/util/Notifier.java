package prirono.util;

import prirono.collection.util.CircularBuffer;
import prirono.collection.util.Cursor;
import prirono.collection.util.ObjectCollection;

/**
    Routines for running all Runnables held in a collection.
*/
public final class Notifier
{
	/**
	    Iterates through the buffer and calls the run() method of all
	    Tasks found.
	*/
	public static void runAll (CircularBuffer buf)
	{
		// The size is read once, so buf should not change while its tasks run.
		int sz = buf.size();
		int n;
		Runnable obj;
		for (n=0; n<sz; n++)
		{
			// Every element must be a Runnable. An exception thrown by one run stops the remaining
			// ones.
			obj = (Runnable) buf.getAt (n);
			obj.run();
		}
	}

	/**
	    Iterates through the given collection and calls the run() method of all
	    Tasks found.
	*/
	public static void runAll (ObjectCollection os)
	{
		Cursor cursor = os.iterator();
		while (cursor.hasNext())
			((Runnable) cursor.next()).run();
	}
}
