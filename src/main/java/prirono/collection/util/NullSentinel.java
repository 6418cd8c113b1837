package prirono.collection.util;

import prirono.util.Sentinel;

/**
 * Stands for the null key inside a map, so that every stored key has hashCode() and equals().
 */
final class NullSentinel implements Sentinel
{
	public String toString()
	{
		return "null";
	}
}
