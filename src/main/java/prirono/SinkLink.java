package prirono;

/**
 * Adds nothing beyond ConfigFactory2, and serves as a marker type.
 */
public interface SinkLink
        extends ConfigFactory2 {
}
