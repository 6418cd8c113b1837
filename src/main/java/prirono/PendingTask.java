package prirono;

/**
 * A task that is run once, when what it waits for happens.
 */
public interface PendingTask extends Runnable {
}
