package prirono.collection.util;

/**
 * A set whose elements can be removed.
 */
public interface SetView extends MapLike
{
	/**
	 * @return whether o was in the set
	 */
	boolean remove(Object o);
}
