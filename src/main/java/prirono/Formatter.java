package prirono;

/**
 * Marks the classes that turn statistics values into text: SpeedFormatter for single values and
 * ScopedSession for the entries of a scope.
 */
public interface Formatter {
}
