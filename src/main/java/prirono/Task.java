package prirono;

/**
 * A piece of work attached to a listener: it can be run, and shut down.
 */
public interface Task extends Runnable, Finishable {
}
