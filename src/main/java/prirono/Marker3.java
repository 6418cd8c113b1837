package prirono;

/**
 * Marker for objects that take part in completion tracking. It declares no members.
 */
public interface Marker3 {
}
