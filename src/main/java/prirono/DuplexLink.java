package prirono;

/**
 * A DuplexStream that callers start with a completion callback.
 */
public interface DuplexLink extends DuplexStream, Stateful {
    /**
     * The completion callback is a plain enqueue.
     */
    public default void setCompletion(Runnable onDone) {
        enqueue(onDone);
    }
}
