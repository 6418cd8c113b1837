package prirono;

/**
 * Something with a status.
 */
public interface StatusSource extends StatusReport {
}
