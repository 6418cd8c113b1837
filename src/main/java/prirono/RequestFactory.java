package prirono;

/**
 * Makes the time source of a configuration.
 */
public interface RequestFactory {
	LogTarget create(ConfigBase config);
}
