package prirono;

/**
 * Runs a task on a connection's executor while it is resumed. Each resume posts the task once;
 * pause takes a posted run back, and a run that was paused meanwhile is skipped.
 */
public class EventTask implements Runnable {
    private final Connection2 connection;
    private final Runnable task;
    private boolean posted;

    public EventTask(Connection2 connection, Runnable task) {
        this.connection = connection;
        this.task = task;
    }

    public void resume() {
        if (!posted) {
            posted = true;
            connection.post(this);
        }
    }

    public void pause() {
        if (posted) {
            posted = false;
            connection.cancel(this);
        }
    }

    @Override
    public void run() {
        if (posted) {
            posted = false;
            task.run();
        }
    }

    @Override
    public String toString() {
        return "event " + task;
    }
}
