package prirono.collection.util;

/**
 * Cursor over exactly one key/value pair; current() and last2() work even before next() is called.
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
    public Object previous() {
        // Neither next() nor previous() checks consumed, so further calls keep returning the same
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
    public Object last2() {
        return value;
    }

    @Override
    public int size() {
        return 1;
    }

    @Override
    public boolean hasNext() { return !consumed; }
}
