package prirono;

/**
 * Marks a value that names a network endpoint (address and port).
 */
public interface Addressable {
}
