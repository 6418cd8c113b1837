package prirono;

/**
 * Takes the key and value pairs that a parser finds, one call per pair.
 */
public interface PropertyHandler {
    void setProperty(String key, String value);
}
