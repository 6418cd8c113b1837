package prirono.collection.util;

/**
 * A collection that answers membership queries and takes elements at its end.
 */
public interface Set extends MapLike
{
	/** Appends e after the last element. */
	void addLast(Object e);

	/** Appends the other collection's elements in their order; returns whether any was added. */
	boolean appendAll(ObjectCollection other);
}
