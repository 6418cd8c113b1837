/*
 * When run, cancels the wrapped task on the stored context instead of running it.
 */
package prirono;

public class ContextRunnable implements Runnable {
    final Connection2 context;
    private final Runnable task;

    ContextRunnable(Connection2 context, Runnable task) {
        this.context = context;
        this.task = task;
    }

    @Override
    public void run() {
        this.context.cancel(this.task);
    }
}
