package prirono;

/**
 * The settings a session of the configuration store is made with.
 */
public interface Settings {
}
