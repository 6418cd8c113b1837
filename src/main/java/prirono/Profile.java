package prirono;

/**
 * The profile a ServiceContext runs under.
 */
public interface Profile {
}
