package prirono.util;

/**
 * A marker interface without methods.
 */
public interface Marker {
}
