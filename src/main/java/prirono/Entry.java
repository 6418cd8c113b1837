package prirono;

/**
 * A statistics entry.
 */
public interface Entry {
    /**
     * The entry is dropped when not updated for this many ms.
     */
    public void setTimeout(long timeout);
}
