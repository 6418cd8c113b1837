package prirono;

/**
 * A statistics value that is looked up rather than recorded.
 */
public interface Lookup {
}
