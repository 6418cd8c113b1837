package prirono;

/**
 * The policy a ServiceContext applies.
 */
public interface Policy {
}
