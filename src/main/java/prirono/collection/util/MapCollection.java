package prirono.collection.util;

/**
 * A set of keys iterators for keys and values.
 */
public interface MapCollection extends ObjectCollection, Lookup {
    /**
     * A single shared empty instance, taken from EmptySet.
     */
    MapCollection EMPTY = EmptySet.INSTANCE;

    BidirectionalCursor keyIterator();
    BidirectionalCursor valueIterator();

    @Override
    Object lookup(Object key);
}
