package prirono.collection.util;

/**
 * A collection that answers membership queries.
 */
public interface Set extends MapLike
{
}
