package prirono;

/**
 * A test on a pair of endpoints, for example whether a filter lets a connection between them.
 */
public interface PairComparator {
	boolean isBefore(HostPort2 first, HostPort2 second);
}
