package prirono;

/**
 * Marker for statistics holders. It declares no members.
 */
public interface Placeholder {
}
