package prirono.collection.util;

/**
 * An iterator that iterates "forwards" over an array.
 */
public class ArrayCursor implements Cursor {
    private final Object[] objects;
    /**
     * idx counts the elements already returned, so current() is valid only after next(). next()
     * does not check hasNext, so calling it past the end throws ArrayIndexOutOfBoundsException.
     * size() is the full array length, not the number remaining.
     */
    private int idx;

    /**
     * Creates an iterator that iterates over the array. The array is not copied, so later modifications of the
     * array are seen by the iterator.
     *
     * @param array the array that should be iterated
     */
    public ArrayCursor(Object[] array) {
        objects = array;
        idx = 0;
    }

    /**
     * {@inheritdoc}
     */
    @Override
    public final int size() { return objects.length; }

    /**
     * {@inheritdoc}
     */
    @Override
    public final Object current() { return objects[idx - 1]; }

    /**
     * {@inheritdoc}
     */
    @Override
    public final boolean hasNext() { return idx < objects.length; }

    /**
     * {@inheritdoc}
     */
    @Override
    public final Object next() { return objects[idx++]; }

}
