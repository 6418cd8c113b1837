package prirono.util;

/**
 * A marker interface.
 */
public interface Tag {}
