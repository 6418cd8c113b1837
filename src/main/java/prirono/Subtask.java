package prirono;

/**
 * A task the listener waits for before its callbacks run.
 */
public interface Subtask extends Task {
}
