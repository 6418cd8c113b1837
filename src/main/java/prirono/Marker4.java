package prirono;

/**
 * Declares no members.
 */
public interface Marker4
{
}
