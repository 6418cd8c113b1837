package prirono;

public class DeferredTask2 implements Runnable {

    DeferredTask2(final SecureSession owner, final ConnectionContext host, final Runnable task) {
        this.owner = owner;
        this.host = host;
        this.task = task;
    }


    /**
     * The task is not run here; it is handed to the host's stats queue.
     */
    public void run() {
        this.host.stats.postTask(this.task);
    }


    final SecureSession owner;
    private final ConnectionContext host;
    private final Runnable task;

}
