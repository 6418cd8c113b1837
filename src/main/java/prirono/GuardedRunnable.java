package prirono;

public class GuardedRunnable
        implements Runnable {
    final Connection2 target;
    private final PendingTask task;

    GuardedRunnable(Connection2 c, PendingTask x) {
        this.target = c;
        this.task = x;
    }

    @Override
    public void run() {
        // Acceptance is checked when the task runs, not when it is created.
        if (this.target.accepts(this.task)) {
            this.task.run();
        }
    }
}
