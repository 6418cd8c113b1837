package prirono;

/**
 * A task queue that is started: its callbacks run once it is done.
 */
public interface DuplexStream extends TaskQueue2 {
    public void start();
}
