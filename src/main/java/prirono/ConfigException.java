package prirono;

/**
 * Unchecked, so callers need not declare it.
 */
public final class ConfigException extends RuntimeException {

    public ConfigException(String message) {
        super(message);
    }
}
