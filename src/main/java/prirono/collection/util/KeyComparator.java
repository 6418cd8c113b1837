package prirono.collection.util;

/**
 * An ordering of keys: negative, zero or positive as left sorts before, with or after right.
 */
public interface KeyComparator
{
	int compare(Object left, Object right);
}
