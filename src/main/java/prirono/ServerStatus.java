package prirono;

/**
 * A handler that a factory hands out for a pending task: it is started by its owner and shut
 * down when the owner is done.
 */
public interface ServerStatus extends Startable, Finishable {
}
