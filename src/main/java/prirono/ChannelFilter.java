package prirono;

/**
 * Holds tasks until it is ready, then runs them; a task offered afterwards runs at once.
 */
public interface ChannelFilter extends StatusReport {
    /**
     * Returns true if the task was queued, false if it ran at once.
     */
    public boolean accepts(PendingTask task);

    /**
     * Withdraws a queued task.
     */
    public boolean rejects(PendingTask task);

    public void shutdown();

    public default boolean add(PendingTask task) {
        return accepts(task);
    }

    public default boolean remove(PendingTask task) {
        return rejects(task);
    }
}
