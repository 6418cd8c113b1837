package prirono.collection.util;

/**
 * A cursor over the nodes of a list that keeps its position in the list.
 */
public interface PositionalCursor extends HashNodeSet
{
}
