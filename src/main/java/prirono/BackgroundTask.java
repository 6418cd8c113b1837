package prirono;

/**
 * Work meant to run on a background thread.
 */
public interface BackgroundTask extends Runnable {
}
