package prirono;

/**
 * The wake task of a TaskQueue: clears the running flag and starts the next queued task.
 */
public final class ResetTask implements Runnable {
    final TaskQueue owner;

    ResetTask(TaskQueue owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.running = false;
        TaskQueue.runNextOf(owner);
    }
}
