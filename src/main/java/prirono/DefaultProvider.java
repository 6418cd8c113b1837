package prirono;

/**
 * The time source used without a time server: the wall clock.
 */
public final class DefaultProvider implements RequestFactory {
	@Override
	public LogTarget create(ConfigBase config) {
		return new SystemTimer();
	}
}
