/*
 * Data source that also takes Runnables to enqueue or cancel, and each call reports a boolean
 * result.
 */
package prirono;

public interface TaskQueue2 extends DataSource {
    public abstract boolean enqueue(Runnable runnable);

    public abstract boolean cancel(Runnable runnable);
}
