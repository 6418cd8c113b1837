package prirono;

/**
 * Has no members; only the type matters.
 */
public interface Hashable extends Marker
{
}
