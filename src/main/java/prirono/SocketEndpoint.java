package prirono;

/**
 * A running member of a TaskGroup: it hands out the Connection2 it runs on, holds a status and
 * takes tasks. schedule queues a task until the endpoint leaves its starting state.
 */
public interface SocketEndpoint extends SslChannel, Connectable
{
    public void schedule(Runnable task);

    public int getStatus();
}
