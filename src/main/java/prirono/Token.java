package prirono;

/**
 * Marks the handler registries (ConnectionBase) that the selector-style channels hand around.
 */
public interface Token {
}
