package prirono;

public class DeferredTask2 implements Runnable {

    DeferredTask2(final SecureSession owner, final ConnectionContext host, final Runnable task) {
        this.owner = owner;
        this.host = host;
        this.task = task;
    }


    /**
     * The task is not run here; it is posted to the host's connection.
     */
    public void run() {
        this.host.connection.post(this.task);
    }


    final SecureSession owner;
    private final ConnectionContext host;
    private final Runnable task;

}
