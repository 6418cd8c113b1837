package prirono.collection.util;

/**
 * Cursor over exactly one key/value pair; current() and currentValue() work even before next() is called.
 */
public final class SingleEntryIterator implements BidirectionalCursor {
    private final Object key;
    private Object value;
    private boolean consumed;

    public SingleEntryIterator(Object key, Object value) {
        this.key = key;
        this.value = value;
        consumed = false;
    }

    @Override
    public Object nextValue() {
        // Neither next() nor nextValue() checks consumed, so further calls keep returning the same
        // key or value.
        consumed = true;
        return value;
    }

    @Override
    public Object next() {
        consumed = true;
        return key;
    }

    @Override
    public Object current() {
        return key;
    }

    @Override
    public Object currentValue() {
        return value;
    }

    @Override
    public int size() {
        return 1;
    }

    @Override
    public boolean hasNext() { return !consumed; }
}
