package prirono.util;

/**
 * A handler type that declares no members.
 */
public interface Handler {
}
