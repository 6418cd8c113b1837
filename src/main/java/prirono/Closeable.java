package prirono;

/**
 * Something that can be closed; close throws no checked exception.
 */
public interface Closeable {
    public void close();
}
