package prirono.collection.util;

/**
 * Stands for the null key inside a map, so that every stored key has hashCode() and equals().
 */
final class NullSentinel
{
	public String toString()
	{
		return "null";
	}
}
