package prirono.collection.util;

/**
 * Iterates over an array of keys and looks up each key's value in a Lookup.
 */
public final class MappedArrayIterator extends ArrayCursor implements BidirectionalCursor {
    /**
     * Values are looked up on each call rather than captured, so they reflect the lookup's current
     * state.
     */
    final Lookup backing;

    public MappedArrayIterator(Object[] array, Lookup lookup) {
        super(array);
        backing = lookup;
    }

    /**
     * {@inheritdoc}
     */
    @Override
    public Object nextValue() {
        // Advances and returns the value for the new key.
        return backing.lookup(next());
    }

    /**
     * {@inheritdoc}
     */
    @Override
    public Object currentValue() {
        return backing.lookup(current());
    }
}
