package prirono;

/**
 * Something with a status.
 */
public interface Stateful extends StatusReport {
}
