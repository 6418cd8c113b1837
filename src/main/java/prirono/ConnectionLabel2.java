package prirono;

/**
 * Marks the parser that turns address elements into nodes.
 */
public interface ConnectionLabel2 {
}
