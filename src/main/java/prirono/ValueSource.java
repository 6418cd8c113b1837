package prirono;

/**
 * Gives the status code that another state is to take.
 */
public interface ValueSource extends StatusReport {
}
